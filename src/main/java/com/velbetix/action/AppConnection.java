package com.velbetix.action;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device values that the install record carries.
 */
public class AppConnection {

	/**
	 * The phone's device id (IMEI/MEID); the Android id where the phone gives none.
	 */
	public static String getDID(Context context) {
		String did = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				did = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			AppLog.e("AppConnection", "getDeviceId: " + e.toString());
		}
		if (did == null || did.length() == 0) {
			did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return did;
	}

	/**
	 * The Wi-Fi MAC address, e.g. "02:00:00:00:00:00"; null where Wi-Fi is not there.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		WifiInfo info = wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * The phone's local time, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getPhoneTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
