/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMLocationMessageBody extends EMMessageBody {
    private final String address;
    private final double latitude, longitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("address", address).put("latitude", latitude).put("longitude", longitude);
    }
}
