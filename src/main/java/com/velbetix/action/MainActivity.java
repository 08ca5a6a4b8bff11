/*
 * Collects the device id, MAC address and phone time at startup, then reports the install once
 * from a background thread.
 */
package com.velbetix.action;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ralnomex.ma92013tw.R;

public class MainActivity extends Activity {

	String deviceid;
	String macAddress;
	String localtime;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			AppURLConnection send = new AppURLConnection();
			String adid = "YOUR_AD_ID";
			// The returned status string is discarded.
			send.sendinstall(adid, deviceid, macAddress, localtime);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marblepop_webview);

		deviceid = AppConnection.getDID(getApplicationContext());
		Log.v("DEVICEID", "deviceid = " + deviceid);

		macAddress = AppConnection.getMacAddress(getApplicationContext());

		localtime = AppConnection.getPhoneTime();

		// Android forbids network calls on the main thread; the fields are set before start(), so
		// the worker thread sees them.
		new Thread(runnable).start();

	}
}
