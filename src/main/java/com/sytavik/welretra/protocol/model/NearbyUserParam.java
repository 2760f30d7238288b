/*
 * Paging request carrying a latitude and a longitude as doubles.
 */
package com.sytavik.welretra.protocol.model;

public class NearbyUserParam extends PageParam{
    public double latitude ;
    public double longitude;
}
