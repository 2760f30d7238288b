/*
 * Holds the country list the server returns, with help and registration URLs, and parses it from
 * two response shapes. parseCountryList reads countrylist plus both URLs, while parseCountryData
 * reads only a data array. Both always return a config with a non-null list, empty when the array
 * is missing. Both skip entries that are not objects or fail to parse. Country writes itself to
 * and reads itself from a Parcel.
 */
package com.sytavik.accountkit.internal.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytavik.accountkit.internal.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryConfig {
    public String helpUrl;
    public String userRegisterUrl;
    public List<Country> countries;

    /**
     * Upper-cases the query and returns the first country whose stored code matches exactly.
     * Stored codes are not upper-cased, so "us" finds an entry parsed as "US" but not one parsed
     * as "us". An empty or null query, or an empty list, gives null.
     */
    public Country findCountry(String countryCode) {
        Country result = null;

        if (TextUtils.isEmpty(countryCode)) {
            result = null;
        } else if (countries == null || countries.size() == 0) {
            result = null;
        } else {
            countryCode = countryCode.toUpperCase();

            for (int i = 0; i < countries.size(); i++) {
                Country c = countries.get(i);
                if (countryCode.equals(c.countryCode)) {
                    result = c;
                    break;
                }
            }
        }

        return result;
    }

    public static CountryConfig parseCountryList(JSONObject json) {
        String helpUrl = JsonUtil.optString(json, "helpurl");
        String userRegisterUrl = JsonUtil.optString(json, "userregisterurl");

        CountryConfig list = new CountryConfig();
        list.helpUrl = helpUrl;
        list.userRegisterUrl = userRegisterUrl;
        list.countries = new ArrayList<CountryConfig.Country>();

        // A missing countrylist still yields both URLs, with an empty list.
        JSONArray arry = JsonUtil.optJsonArray(json, "countrylist");
        if (arry == null) {
            return list;
        }

        for (int i = 0; i < arry.length(); i++) {
            // optJSONObject gives null for a non-object element; fromJson turns that into null and
            // the loop skips it.
            JSONObject obj = arry.optJSONObject(i);
            Country c = Country.fromJson(obj);
            if (c != null) {
                list.countries.add(c);
            }
        }

        return list;
    }

    /**
     * Leaves helpUrl and userRegisterUrl null, since only the data array is read.
     */
    public static CountryConfig parseCountryData(JSONObject json) {
        CountryConfig list = new CountryConfig();
        list.countries = new ArrayList<CountryConfig.Country>();

        JSONArray arry = JsonUtil.optJsonArray(json, "data");
        if (arry == null) {
            return list;
        }

        for (int i = 0; i < arry.length(); i++) {
            JSONObject obj = arry.optJSONObject(i);
            Country c = Country.fromJson(obj);
            if (c != null) {
                list.countries.add(c);
            }
        }

        return list;
    }

    public static class Country implements Parcelable {
        public String countryCode;
        public String countryName;
        public String smsPrefix;
        public boolean sendAllowed;

        protected Country() {

        }

        /**
         * Reads fields in the exact order writeToParcel writes them; changing one side without the
         * other shifts every later field.
         */
        protected Country(Parcel in) {
            countryCode = in.readString();
            countryName = in.readString();
            smsPrefix = in.readString();
            sendAllowed = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(countryCode);
            dest.writeString(countryName);
            dest.writeString(smsPrefix);
            // The boolean travels as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (sendAllowed ? 1 : 0));
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };

        public String getCountryName() {
            return this.countryName;
        }

        public String getCountryCode() {
            return this.countryCode;
        }

        public String getSmsPrefix() {
            return this.smsPrefix;
        }

        /**
         * Null input gives null. issend counts as allowed when nonzero and stays false when
         * absent, and any exception while reading turns the whole entry into null.
         */
        public static Country fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            Country c;

            try {
                c = new Country();
                c.countryCode = JsonUtil.optString(json, "countrycode");
                c.countryName = JsonUtil.optString(json, "countryname");
                c.smsPrefix = JsonUtil.optString(json, "smsprefix");

                Number n = JsonUtil.optNumber(json, "issend");
                if (n != null) {
                    c.sendAllowed = n.intValue() != 0;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                c = null;
            }

            return c;
        }
    }
}
