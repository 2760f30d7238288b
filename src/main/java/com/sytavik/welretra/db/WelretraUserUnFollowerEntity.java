/*
 * Adds nothing to the base user fields; the DAO stores it in its own table.
 */
package com.sytavik.welretra.db;

public class WelretraUserUnFollowerEntity extends WelretraUserBaseEntity {}
