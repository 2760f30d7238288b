/*
 * A string key paired with its string value, stored as one row.
 */
package com.sytavik.welretra.db;

public class UserRecordEntity {
    public String recordKey;//记录的key
    public String recordValue;//记录的value

}
