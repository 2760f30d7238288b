/*
 * Base user fields plus an int relationtype, which the DAO writes to its own column.
 */
package com.sytavik.welretra.db;

public class WelretraUserMyContactsEntity extends WelretraUserBaseEntity{

    public int relationtype;
}
