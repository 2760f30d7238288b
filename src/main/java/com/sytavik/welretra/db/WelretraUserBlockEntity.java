package com.sytavik.welretra.db;

/**
 * Adds no fields; blocked users get a separate table, emptied by clearWelretraUserBlock.
 */
public class WelretraUserBlockEntity extends WelretraUserBaseEntity {
}
