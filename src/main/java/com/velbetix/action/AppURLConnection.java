/*
 * Builds a GET query reporting one install event with an ad id, device id, MAC address and local
 * time, sends it with the Apache HTTP client, and records the outcome in the responseCode field.
 * Callers that need the actual HTTP status must read that field after the call, since the returned
 * string does not carry it.
 */
package com.velbetix.action;

import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppURLConnection {
	public  static short ERROR_CODE_INIT = -1;
	public  static short ERROR_CODE_SUCCEED = 200;
	public  static short ERROR_CODE_NULL_DATA_RESPONSE = 1001;
	public  static short ERROR_CODE_CANNOT_CONNECT_SERVER = 1002;
	public  static short ERROR_CODE_XML_MISSED_DATA = 1003;
	public  static short ERROR_CODE_WRONG_DATA_FORMAT = 1004;
	public  static short ERROR_CODE_NULL_DATA_REQUEST = 1005;
	public  static short ERROR_CODE_ACTION_CHECK_FAILED = 1006;
	public  static short ERROR_CODE_CONNECT_TIMEOUT = 1007;
	public static short ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT = 1008;
	
	/**
	 * Starts at -1; after a call it holds the HTTP status, or 1002, 1007 or 1008 as set in the
	 * catch branches.
	 */
	public short responseCode = ERROR_CODE_INIT;
	
	/**
	 * Reports an install to the tracking server.
	 * Returns the request URL on success, "2" if the host refused the connection,
	 * "1" on timeout and "0" on any other error.
	 */
	public String sendinstall(String adid, String deviceid, String mac, String localtime)
	{
		String requestURL = "http://api.adtracker.example/record.php?ver=1.0&dt=2";

		
		// Parameter values are appended as given, without URL encoding.
		requestURL += "&adid=" + adid;
		
		requestURL += "&deviceid=" + deviceid;

		requestURL += "&time=" + localtime;
		requestURL += "&actiontype=4";
		requestURL += "&mac=" + mac;
		
		requestURL += "&cy=" + 4;
		requestURL += "&SDKI=" + "1.2";
		
		requestURL += "&ext=5";
		
		// Only spaces are escaped: an id of "a b" becomes "a%20b", while other characters go
		// through unchanged.
		requestURL = requestURL.replaceAll(" ", "%20");

		
		Log.d("requestURL", "requestURL = "+requestURL);
		try {
			HttpGet httpGet = new HttpGet(requestURL);
			HttpParams httpParameters = new BasicHttpParams();

			// Both timeouts are in milliseconds: 15 seconds to connect, then 30 seconds of silence
			// allowed while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 연결시도시간
			HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 연결 데이터 유실 시간
			HttpClient httpClient = new DefaultHttpClient(httpParameters); 
			HttpResponse response = httpClient.execute(httpGet); 
			
			if (response != null) {
				// Any status, including an error such as 404, is stored here without throwing, so
				// the method still returns the URL in that case.
				responseCode = (short)response.getStatusLine().getStatusCode();
			}else {
				responseCode = ERROR_CODE_CANNOT_CONNECT_SERVER;
			}
			
			HttpEntity httpEntity = response.getEntity();
			String res = EntityUtils.toString(httpEntity);
			// The first three characters of the body are dropped before logging; a body shorter
			// than three characters throws, and the last catch turns that into "0".
			res = res.substring(3, res.length());

			AppLog.i("URL_CONNECTION_ADStarus", "--------------------");
			AppLog.i("URL_CONNECTION_ADStarus", "install response status: " + response.getStatusLine().getStatusCode());
			AppLog.i("URL_CONNECTION_ADStarus", "install response size: " + res.length());
			AppLog.i("URL_CONNECTION_ADStarus", "install response: ");
			AppLog.i("URL_CONNECTION_ADStarus", "" + res);
			AppLog.i("URL_CONNECTION_ADStarus", "--------------------");

		}catch (HttpHostConnectException e) {
			// These specific catches must come before the general Exception one, or Java would
			// reject them as unreachable.
			responseCode = ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT;
			return "2";
		}catch (SocketTimeoutException e) {
			responseCode = ERROR_CODE_CONNECT_TIMEOUT;
			return "1";
		}catch (Exception e) {
			responseCode = ERROR_CODE_CANNOT_CONNECT_SERVER;

			AppLog.e("URL_CONNECTION_ADStarus", "install Exception: "+e.toString());
			System.out.println("Exception: "+e.toString());
			return "0";
		}
		
		// Reached only when no exception occurred, whatever the HTTP status was.
		return requestURL;
	}
}
