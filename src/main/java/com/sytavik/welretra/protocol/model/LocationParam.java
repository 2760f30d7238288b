/*
 * Latitude and longitude pair; the fields are package-private and set through the constructor.
 */
package com.sytavik.welretra.protocol.model;

public class LocationParam {
    double latitude ;
    double longitude;
    public LocationParam(double latitude,double longitude){
        this.latitude=latitude;
        this.longitude=longitude;
    }
}
