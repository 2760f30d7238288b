/*
 * Holds one group row. Each public field maps to the same-named column, and notDisturb is stored
 * as 0 or 1.
 */
package com.sytavik.welretra.db;

public class QunInfoEntity {

  public long qunid;

  public long ownerUserid;
  public String groupname;
  public String groupheadurl;
  public String groupthumbheadurl;

  public String announce;
  public String location;
  public double latitude;
  public double longitude;
  public int qunType;
  public int scale;
  public int authority;
  public boolean notDisturb;
}
