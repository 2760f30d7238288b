/*
 * Collects device and locale details from Android system services, Build constants and the default
 * Locale, each returned as a string. The IMEI, SIM IMSI, MAC address, MCC and MNC getters catch
 * exceptions and fall back to an empty string, so a missing permission or service gives an empty
 * value instead of a crash. The device id comes from DeviceIdentity and the mobile flag from
 * NetworkUtil.
 */
package com.sytavik.accountkit.internal.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.sytavik.accountkit.internal.util.NetworkUtil;

import java.util.Locale;

public class DeviceInfo {

    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getSimImsi() {
        String imsi = "";
        try {
            // the property is read but its value is not reported
            SystemProperties.get("gsm.sim.imsi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    public String getImei() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE the IMEI is never requested and an empty string is
            // returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imei;
            }

            // From API 26 (Android O) getImei is used; older releases fall back to getDeviceId.
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();

            if (imei == null) {
                imei = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public String getDeviceId() {
        return DeviceIdentity.getDeviceId(context);
    }

    public String getMacAddress() {
        String macAddr = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // The value from WifiInfo is returned as it is; only an exception leaves the empty
            // default.
            macAddr = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    public String getMcc() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkOperator gives the MCC followed by the MNC; the first three digits are the
            // MCC, e.g. 310260 gives 310, and going through Integer drops any leading zeros.
            String oper = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(oper))
                return String.valueOf(Integer.parseInt(oper.substring(0, 3)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMnc() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Everything after the first three digits is the MNC, e.g. 310260 gives 260, and a
            // part reading 01 becomes 1.
            String oper = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(oper))
                return String.valueOf(Integer.parseInt(oper.substring(3)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Reports the current display metrics as width x height in pixels, e.g. 1080x1920.
     */
    public String getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + "x" + height;
    }

    public String getMobileFlag() {
        // The flag is inverted: 1 when the mobile connection is not active, 0 when it is.
        return String.valueOf(!NetworkUtil.isMobileConnected(context) ? 1 : 0);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry() {
        // Country and language names are given in English whatever the device locale is; a locale
        // with no country yields an empty name, which falls back to American.
        String country = Locale.getDefault().getDisplayCountry(Locale.US);
        if(TextUtils.isEmpty(country)){
            return "American";
        }
        return country;
    }

    public String getLanguage() {
        // Falls back to English when the default locale has no language.
        String lan = Locale.getDefault().getDisplayLanguage(Locale.US);
        if (TextUtils.isEmpty(lan)) {
            return "English";
        }
        return lan;
    }

}
