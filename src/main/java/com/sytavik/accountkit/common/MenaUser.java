/*
 * Holds one user id, which is null until setUid is called.
 */
package com.sytavik.accountkit.common;

public class MenaUser {

  private String uid;

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
