/*
 * Produces a lasting device identifier and a country code. The identifier lives in two places: the
 * preferences key "mid", and a file on external storage holding "key=value" encrypted with
 * AesCipher and Base64-encoded. getDeviceId reconciles the two stores in this order: preferences,
 * then the file, then a newly generated value that is written to both. File access depends on the
 * storage permissions, so without them only preferences are used. The country code comes from the
 * SIM first, then the network, then the default locale.
 */
package com.sytavik.accountkit.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.sytavik.accountkit.internal.crypto.AesCipher;
import com.sytavik.accountkit.internal.crypto.Base64Codec;
import com.sytavik.accountkit.internal.crypto.Hasher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdentity
{
	/**
	 * Each branch ends with preferences holding the value. When both stores are empty, a generated
	 * value goes to both. When only the file has a value, it is copied into preferences. When
	 * preferences already hold a value, saveMid with isSelf false writes the file only if the file
	 * is readable and empty.
	 */
	public static String getDeviceId(Context context)
	{
		String mid = getStoredMid(context);
		if (TextUtils.isEmpty(mid))
		{
			mid = readExternalMid(context);
			if (TextUtils.isEmpty(mid))
			{
				mid = generateDeviceId(context);
				storeMid(context, mid, true);
				saveMid(context, mid, true);
			}
			else
			{
				storeMid(context, mid, true);
			}
		}
		else
		{
			saveMid(context, mid, false);
		}
		return mid;
	}

	private static String getStoredMid(Context context)
	{
		return PrefsUtil.getString(context, "mid");
	}

	/**
	 * Concatenates the IMEI with a random UUID, hashes the result with Hasher.md5 and encodes it
	 * with Base64Codec. The IMEI is empty when permission is missing, the lookup returns null or
	 * the lookup throws. Because of the UUID, each call yields a new value even on the same
	 * device.
	 */
	private static String generateDeviceId(Context context)
	{
		String imei = "";
		if (hasPhoneStatePermission(context))
		{
			try
			{
				imei = getImei(context);
				if (imei == null)
				{
					imei = "";
				}
			}
			catch (Exception e)
			{

			}
		}
		String random = UUID.randomUUID().toString();
		String uid = imei + random;
		String temp = Base64Codec.encode(Hasher
				.md5(uid.getBytes()));
		Logger.logString("deviceid", " generate=" + temp);
		return temp;
	}

	/**
	 * Returns null without read permission. Otherwise it returns readMidFile's result, which is an
	 * empty string rather than null on any failure.
	 */
	private static String readExternalMid(Context context)
	{
		if (!hasReadStoragePermission(context))
		{
			return null;
		}
		return readMidFile("mid");
	}

	private static boolean hasPermission(Context context, String permission)
	{
		return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static boolean hasPhoneStatePermission(Context context)
	{
		return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}

	private static boolean hasReadStoragePermission(Context context)
	{
		return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private static boolean hasWriteStoragePermission(Context context)
	{
		return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * With isSelf true, the file is overwritten whenever write permission is granted. With isSelf
	 * false, it is written only if read permission is granted and the current file yields an empty
	 * value, so an existing file value is kept.
	 */
	private static void saveMid(Context context, String mid, boolean isSelf)
	{
		if (isSelf)
		{
			if (!hasWriteStoragePermission(context))
			{
				return;
			}
			writeMidFile("mid", mid);
		}
		else
		{
			if (!hasReadStoragePermission(context))
			{
				return;
			}
			String temp = readExternalMid(context);
			if (TextUtils.isEmpty(temp))
			{
				if (hasWriteStoragePermission(context))
				{
					writeMidFile("mid", mid);
				}
			}
		}
	}

	/**
	 * With isSelf true the preference is always overwritten; with false it is set only when no
	 * non-empty value is stored.
	 */
	private static void storeMid(Context context, String mid, boolean isSelf)
	{
		if (isSelf)
		{
			PrefsUtil.putString(context, "mid", mid);
		}
		else
		{
			String temp = PrefsUtil.getString(context, "mid");
			if (TextUtils.isEmpty(temp))
			{
				PrefsUtil.putString(context, "mid", mid);
			}
		}
	}

	/**
	 * Resolved against the external storage root; readMidFile and writeMidFile both use this one
	 * path.
	 */
	private static final String SETTINGS_PATH = "mena/.mid";

	/**
	 * 读取mid文件
	 */
	private static String readMidFile(String key)
	{
		// Stays empty if the file is missing, fails to decode or decrypt, or contains no "=", so
		// failures reach callers as an empty string.
		String temp = "";
		File file = new File(Environment.getExternalStorageDirectory(),
				SETTINGS_PATH);
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
				// Base64 with the DEFAULT flag wraps its output across lines, so line breaks are
				// put back before the whole text is decoded.
				sb.append("\r\n");
			}
			br.close();
			byte[] decoded = Base64.decode(sb.toString().getBytes(),Base64.DEFAULT);
			AesCipher aesToolTest= new AesCipher("YOUR_16_BYTE_KEY".getBytes());
			String content = new String(aesToolTest.decrypt(decoded));

			// A limit of 2 splits only at the first "=", which keeps padding inside the value:
			// "mid=abc==" yields "abc==". The key part is ignored.
			String[] aleadKey = content.split("=", 2);
			if (aleadKey != null && aleadKey.length == 2)
			{
				temp = aleadKey[1];
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Logger.logString("deviceid", " read=" + temp);
		return temp;
	}

	/**
	 * 保存mid至文件
	 */
	private static void writeMidFile(String key, String value)
	{
		Logger.logString("deviceid", " write=" + value);
		// An empty key falls back to "MID"; readMidFile drops the key anyway, so only the value is
		// read back.
		String saveId = TextUtils.isEmpty(key) == true ? "MID" : key;
		StringBuilder vKv = new StringBuilder();
		vKv.append(saveId).append("=").append(value);

		File file = new File(Environment.getExternalStorageDirectory(),
				SETTINGS_PATH);
		try
		{
			// Creates the parent directory first, because FileWriter cannot create a file in a
			// missing directory.
			new File(file.getParent()).mkdirs();
			// Append is false, so the file is truncated and holds a single pair.
			FileWriter fw = new FileWriter(file, false);
			AesCipher aesToolTest= new AesCipher("YOUR_16_BYTE_KEY".getBytes());
			byte[] dat=aesToolTest.encrypt(vKv.toString().getBytes());
			fw.write(new String(Base64.encode(dat ,Base64.DEFAULT)));
			fw.flush();
			fw.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses getImei on API 26 and above and getDeviceId below that. Returns empty instead of null
	 * when permission is denied or no value is available.
	 */
	private static String getImei(Context context)
	{
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			imei = tm.getImei();
		}
		else
		{
			imei = tm.getDeviceId();
		}
		if (imei == null)
		{
			return "";
		}
		return imei;
	}

	/**
	 * Returns the first non-empty result among SIM, network and locale countries; each source
	 * upper-cases its code.
	 */
	public static String getCountry(Context context)
	{
		String simCountryIso = getSimCountry(context);
		if (!TextUtils.isEmpty(simCountryIso))
		{
			return simCountryIso;
		}

		String networkCountryIso = getNetworkCountry(context);
		if (!TextUtils.isEmpty(networkCountryIso))
		{
			return networkCountryIso;
		}

		return getLocaleCountry();
	}

	/**
	 * Trims and upper-cases the value, so " us " becomes "US". The three-letter codes SAU and PAK
	 * are mapped to SA and PK.
	 */
	private static String getNetworkCountry(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE);
		if(telephonyManager == null) {
			return "";
		}

		String networkCountry = telephonyManager.getNetworkCountryIso();
		if(networkCountry == null) {
			return "";
		}

		String countryCode = networkCountry.trim().toUpperCase(Locale.US);
		if("SAU".equals(countryCode)) {
			countryCode = "SA";
		}
		if("PAK".equals(countryCode)) {
			countryCode = "PK";
		}

		return countryCode;
	}

	/**
	 * Last fallback for getCountry; a locale country such as "sa" is returned as "SA".
	 */
	private static String getLocaleCountry() {
		Locale locale = Locale.getDefault();
		if (locale == null)
		{
			return "";
		}

		String countryCode = locale.getCountry();
		if (TextUtils.isEmpty(countryCode))
		{
			if("meelan".equals("meelan")) {
				return "PK";
			}
			if ("meelan".equals("welretra"))
			{
				return "SA";
			}
			return "";
		}
		return countryCode.toUpperCase(Locale.US);
	}

	/**
	 * Checks permission through PermissionUtil rather than ActivityCompat. Any exception gives an
	 * empty string. A null ISO is returned as null, which getCountry's isEmpty check treats as
	 * empty.
	 */
	private static String getSimCountry(Context context) {
		if(!PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryIso = tm.getSimCountryIso();
			if(countryIso != null) {
				countryIso = countryIso.toUpperCase(Locale.US);
			}
			return countryIso;
		} catch(Exception ignore) {
			return "";
		}
	}
}
