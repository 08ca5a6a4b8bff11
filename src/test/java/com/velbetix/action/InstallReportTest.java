/*
 * Tests the install record sent over HTTP to ReportServer on loopback. Starting MainActivity sends
 * exactly one record built from the shadowed device id and Wi-Fi MAC. AppURLConnection.sendinstall
 * returns the request URL with code 200 on success, or "0" and "2" with error codes for a short
 * reply and for a closed server. Each test starts a fresh server and stops it afterwards.
 */
package com.velbetix.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {
	private ReportServer server;

	@Before
	public void setUp() throws Exception {
		server = ReportServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startingTheActivitySendsOneInstallRecord() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("00:11:22:aa:bb:cc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		Robolectric.buildActivity(MainActivity.class).setup();

		String query = server.await(10000);
		// The device id in the query is the one set on the telephony shadow above; the ad id goes
		// out as YOUR_AD_ID.
		assertTrue(query, query.contains("&adid=YOUR_AD_ID&deviceid=356938035643809&time="));
		// The time is yyyy-MM-dd HH:mm:ss with its space encoded as %20, for example
		// 2024-01-02%2003:04:05.
		assertTrue(query, query.matches(".*&time=\\d{4}-\\d\\d-\\d\\d%20\\d\\d:\\d\\d:\\d\\d&.*"));
		assertTrue(query, query.contains("&actiontype=4&mac=00:11:22:aa:bb:cc&"));
		// A second wait that runs out after 500 ms shows that no further record arrived.
		assertNull(server.await(500));
	}

	@Test
	public void sendinstallReturnsTheRequestUrlOnSuccess() throws Exception {
		AppURLConnection send = new AppURLConnection();
		String url = send.sendinstall("ad1", "dev1", "02:00:00:00:00:00", "2024-01-02 03:04:05");

		// The returned URL is the record address plus exactly the raw query that the server
		// received.
		assertEquals("http://api.adtracker.example/record.php?" + server.await(5000), url);
		assertTrue(url, url.contains("&time=2024-01-02%2003:04:05&"));
		assertEquals(200, send.responseCode);
	}

	@Test
	public void sendinstallReportsRefusedAndShortReplies() throws Exception {
		// The body "ab" replaces the usual BOM plus "OK" for the first call only in effect, since
		// the server is stopped before the second.
		server.reply("ab");
		AppURLConnection send = new AppURLConnection();
		assertEquals("0", send.sendinstall("ad1", "dev1", "02:00:00:00:00:00", "2024-01-02 03:04:05"));
		assertEquals(AppURLConnection.ERROR_CODE_CANNOT_CONNECT_SERVER, send.responseCode);

		// With the listener closed, the connection itself fails, which sendinstall reports as "2"
		// with the host-connect code rather than the server code above.
		server.stop();
		send = new AppURLConnection();
		assertEquals("2", send.sendinstall("ad1", "dev1", "02:00:00:00:00:00", "2024-01-02 03:04:05"));
		assertEquals(AppURLConnection.ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT, send.responseCode);
	}
}
