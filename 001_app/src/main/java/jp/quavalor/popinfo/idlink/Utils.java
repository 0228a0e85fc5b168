/*
 * Links or unlinks a customer ID with this install's popinfo ID, and turns the HTTP result into a
 * small integer code. addOrRemoveCustomerId reads the endpoint and app ID from manifest meta-data
 * and gets the popinfo ID. It then builds a path from percent-encoded segments and passes it to
 * addCustomerId (POST) or removeCustomerId (DELETE). The possible results are 0, 1, -10, -11, -20
 * and -99.
 */
package jp.quavalor.popinfo.idlink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import jp.quavalor.popinfo.sdk.Popinfo;

public class Utils {

	/**
	 * Fixed device-type path segment; it is written as the digit "1" in every URL built here.
	 */
	private static final int DEVICE_TYPE_ANDROID = 1;

	private static final String IDLINK_URL = "api/3.0/link/";
	private static final String ADD = "add/";
	private static final String REMOVE = "remove/";
	private static final String POPINFO_APP_ID = "POPINFO_APP_ID";

	/**
	 * Callers pass one of these two modes; any other value makes addOrRemoveCustomerId return -99
	 * before any request.
	 */
	static final int MODE_ADD = 1;
	static final int MODE_REMOVE = 2;

	/**
	 * Fallback when the manifest has no POPINFO_IDLINK_ENDPOINT or the package lookup fails; it
	 * ends in "/" because IDLINK_URL is appended directly.
	 */
	private static final String DEFAULT_ENDPOINT = "https://copula.popinfo.jp/";

	/**
	 * AndroidManifest.xmlから Popinfo AppID を取得する.
	 */
	private static String getPopinfoAppId(Context context) {
		String appId = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			appId = bundle.getString(POPINFO_APP_ID);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays null if the package lookup throws, which the caller reports as -20.
		return appId;
	}

	/**
	 * Customer IDを追加又は削除する.
	 */
	static int addOrRemoveCustomerId(Context context, String customerId, int mode) {
		String endpoint;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			endpoint = bundle.getString("POPINFO_IDLINK_ENDPOINT");
			if (endpoint == null) {
				endpoint = DEFAULT_ENDPOINT;
			}
		} catch (PackageManager.NameNotFoundException e) {
			endpoint = DEFAULT_ENDPOINT;
		}

		String urlPrefix = endpoint + IDLINK_URL;

		// Popinfo AppID
		String appId = getPopinfoAppId(context);

		String popinfoId = Popinfo.getPopinfoId(context);

		// A missing app ID or popinfo ID returns -20 before any URL is built or request sent.
		if (popinfoId == null || appId == null) {
			return -20;
		}

		String url;
		// Add needs a customer ID. Remove with a customer ID targets that one, and remove without
		// one ends the path at the popinfo ID. Add with a null customer ID falls to the final else
		// and returns -99.
		if (mode == MODE_ADD && customerId != null) {
			try {
				// For example, appId "A", popinfoId "P" and customerId "C" give
				// ".../api/3.0/link/add/A/1/P/C/".
				url = urlPrefix + ADD + urlEncode(appId) + "/" + DEVICE_TYPE_ANDROID + "/" + urlEncode(popinfoId) + "/" + urlEncode(customerId) + "/";
			} catch (UnsupportedEncodingException e) {
				return -99;
			}
		} else if (mode == MODE_REMOVE && customerId != null) {
			try {
				url = urlPrefix + REMOVE + urlEncode(appId) + "/" + DEVICE_TYPE_ANDROID + "/" + urlEncode(popinfoId) + "/" + urlEncode(customerId) + "/";
			} catch (UnsupportedEncodingException e) {
				return -99;
			}
		} else if (mode == MODE_REMOVE) {
			try {
				url = urlPrefix + REMOVE + urlEncode(appId) + "/" + DEVICE_TYPE_ANDROID + "/" + urlEncode(popinfoId) + "/";
			} catch (UnsupportedEncodingException e) {
				return -99;
			}
		} else {
			return -99;
		}

		int connectionResponseCode;
		// Mode can only be MODE_ADD or MODE_REMOVE here, since other values returned above.
		if (mode == MODE_ADD) {
			// Customer IDを追加する
			connectionResponseCode = addCustomerId(url);
		} else {
			// Customer IDを削除する
			connectionResponseCode = removeCustomerId(url);
		}
		return connectionResponseCode;
	}

	/**
	 * Customer IDを追加する.
	 */
	private static int addCustomerId(String url) {
		int responseCode = 0;
		try {
			responseCode = HttpConnectionUtils.connect("POST", url);

			// Status mapping: 201 Created gives 0, 409 Conflict gives 1, 404 gives -10, and any
			// other status gives -11.
			switch (responseCode) {
			case HttpURLConnection.HTTP_CREATED:
				responseCode = 0;
				break;
			case HttpURLConnection.HTTP_CONFLICT:
				responseCode = 1;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				responseCode = -10;
				break;
			default:
				responseCode = -11;
			}

		} catch (MalformedURLException e) {
			// A malformed URL or any other exception gives -99, while an I/O failure gives -11,
			// the same as an unexpected status.
			responseCode = -99;
		} catch (IOException e) {
			responseCode = -11;
		} catch (Exception e) {
			responseCode = -99;
		}

		return responseCode;
	}

	/**
	 * Customer IDを削除する.
	 */
	private static int removeCustomerId(String url) {
		int responseCode = 0;
		try {
			responseCode = HttpConnectionUtils.connect("DELETE", url);

			// Delete counts only 200 OK as success and has no conflict case, so it never returns
			// 1.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				responseCode = 0;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				responseCode = -10;
				break;
			default:
				responseCode = -11;
			}

		} catch (MalformedURLException e) {
			responseCode = -99;
		} catch (IOException e) {
			responseCode = -11;
		} catch (Exception e) {
			responseCode = -99;
		}

		return responseCode;
	}

	/**
	 * Customer IDのURIエンコード.
	 */
	private static String urlEncode(String param) throws UnsupportedEncodingException {
		// URLEncoder leaves "*" as is and writes a space as "+", so "a*b c" becomes "a%2ab+c".
		return URLEncoder.encode(param, "UTF-8").replace("*", "%2a");
	}
}
