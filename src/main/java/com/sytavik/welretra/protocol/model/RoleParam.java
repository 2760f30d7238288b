/*
 * Builds a request body from the device's last known location, its locale country and an optional
 * mute-login flag. newInstance is the only way to create one. The application context must be an
 * AppComponent, or the cast fails.
 */
package com.sytavik.welretra.protocol.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.util.LocationUtils;

public class RoleParam {

	private RoleParam() {
	}
    public String location;
    public double latitude;
    public double longitude;
    public String countrycode;
    public String muteloginstatus;

    public static RoleParam newInstance(Context context, boolean muteLogin) {
    	Location location = LocationUtils.getBestLastKnownLocation(context);
        RoleParam roleParam = new RoleParam();
        // Without a location, the location string stays null and both coordinates stay 0.0.
        if (location != null) {
            roleParam.location = LocationUtils.getStreetName(context, location);
            roleParam.latitude = location.getLatitude();
            roleParam.longitude = location.getLongitude();
        }
        roleParam.countrycode = ((AppComponent)context.getApplicationContext()).getLocale().getCountry();
        // A two-letter code is uppercased, so "us" becomes "US"; any other value falls back to the
        // three-letter ISO code of the same locale.
        if (!TextUtils.isEmpty(roleParam.countrycode) && roleParam.countrycode.length() == 2) {
            roleParam.countrycode = roleParam.countrycode.toUpperCase();
        } else {
            roleParam.countrycode = ((AppComponent)context.getApplicationContext()).getLocale().getISO3Country();
            // An empty ISO3 code is sent as null rather than as an empty string.
            if (TextUtils.isEmpty(roleParam.countrycode)) {
                roleParam.countrycode = null;
            }
        }
		// When muteLogin is false, muteloginstatus stays null.
		if (muteLogin) {
			roleParam.muteloginstatus = "1";
		}
        return roleParam;
    }
}
