package com.sytavik.welretra.lib.util;

public class CoordinateFormatter {

    /**
     * Shows whole degrees and hundredths of a degree, truncated: 31.2387, 121.4737 gives
     * "31°23,121°47".
     */
    public static String formatCoordinates(double lat, double lng) {
        return String.format("%d°%02d,%d°%02d",
                (int) lat, (int) (lat * 100) % 100,
                (int) lng, (int) (lng * 100) % 100
        );
    }
}
