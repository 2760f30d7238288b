/*
 * Adds nothing to the base user fields; the DAO stores it in a separate table.
 */
package com.sytavik.welretra.db;

public class WelretraUserRandomEntity extends WelretraUserBaseEntity {}
