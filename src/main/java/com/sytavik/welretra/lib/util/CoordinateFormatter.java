/*
 * Formats a latitude/longitude pair as sign, whole degrees and the first two decimal digits of
 * each.
 */
package com.sytavik.welretra.lib.util;

public class CoordinateFormatter {

    public static String formatCoordinates(double lat, double lng) {
        // Example: 12.3456, -45.678 gives "12°34,-45°67"; the fraction is truncated, not rounded.
        return String.format("%s%d°%02d,%s%d°%02d",
                lat < 0 ? "-" : "", (int) Math.abs(lat), (int) (Math.abs(lat) * 100) % 100,
                lng < 0 ? "-" : "", (int) Math.abs(lng), (int) (Math.abs(lng) * 100) % 100
        );
    }
}
