package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilities to request various server APIs.
 */
public final class PopinfoApi {
	/**
	 * Requests a temporary ID for registration.
	 *
	 * @param   context   Context
	 *
	 * @return  Temporary ID, or null if the request failed
	 */
	static String requestId(Context context) {
		String appId = ManifestConfig.getMetaString(context, "POPINFO_APP_ID");
		String url = String.format("%s/users/id_request/android/%s/", "https://users.sdk-service.example/api/3.0", appId);

		try {
			JSONObject response = postJson(context, url, new JSONObject());
			return response.getString("popinfo_id");
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			return null;
		}
	}

	/**
	 * Activates the specified temporary ID.
	 *
	 * @param   context   Context
	 * @param   tempId    Temporary ID
	 *
	 * @return  True the request has been successfully processed
	 */
	static boolean activate(Context context, String tempId) {
		String appId = ManifestConfig.getMetaString(context, "POPINFO_APP_ID");
		String url = String.format("%s/users/id_activate/android/%s/%s/", "https://users.sdk-service.example/api/3.0", appId, tempId);

		try {
			JSONObject response = postJson(context, url, null);
			PreferenceStore.writeString(context, "popinfo_latest_wakeup_time", response.getString("latest_wakeup_time"));
			return true;
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			if (e.getMessage() != null && (e.getMessage().startsWith("E31010") || e.getMessage().startsWith("E31011"))) {
				PreferenceStore.setTempPopinfoId(context, null);
			}
			return false;
		}
	}

	/**
	 * Issues a request for user ID migration.
	 *
	 * @param   context       Context
	 * @param   oldToken      Old token
	 * @param   newToken      New token
	 *
	 * @return  Popinfo ID, or null if the request failed
	 */
	static String migrate(Context context, String oldToken, String newToken) {
		try {
			JSONObject request = new JSONObject();
			request.put("appli_id", ManifestConfig.getMetaString(context, "POPINFO_APP_ID"));
			request.put("token", oldToken);
			request.put("new_token", newToken);
			JSONObject response = postJson(context, String.format("%s/users/migrate/android/", "https://users.sdk-service.example/api/3.0"), request);
			return response.getString("popinfo_id");
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			if (e.getMessage() != null && e.getMessage().startsWith("E2702")) {
				if (Popinfo.isDebugEnabled(context)) {
					Log.w("popinfo", "Resetting registration");
				}
				PreferenceStore.setPopinfoId(context, null);
				PreferenceStore.setRegistrationId(context, null);
				PreferenceStore.setServerRegisteredId(context, null);
				PreferenceStore.setMessagesReceived(context, false);
				PreferenceStore.removeKey(context, "popinfo_segment_initialized");
				PreferenceStore.removeKey(context, "popinfo_last_message_time");
				PreferenceStore.removeKey(context, "popinfo_last_location");
				PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID");
			}
			return null;
		}
	}

	/**
	 * Checks push enability on the server.
	 *
	 * @param   context   Context
	 *
	 * @return  Checking result
	 */
	static boolean checkPushStatus(Context context) {
		try {
			String popinfoId = PreferenceStore.readString(context, "popinfo_id");
			String url = String.format("%s%s/?fields=push_enabled", "https://users.sdk-service.example/api/3.0/users/status/android/", popinfoId);
			JSONObject response = getJson(context, url);
			if (Popinfo.isDebugEnabled(context)) {
				Log.i("getTokenStatus", String.format("URL=%s RESPONSE=%s", url, response.toString()));
			}
			if (!response.getBoolean("push_enabled")) {
				return false;
			}
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Fetches message contents for this user from the server.
	 *
	 * @param   context   Context
	 *
	 * @return  Message contents
	 */
	static JSONArray fetchInfoList(Context context) {
		try {
			final String popinfoId = PreferenceStore.readString(context, "popinfo_id");
			final String lastMessageTime = PreferenceStore.readString(context, "popinfo_last_message_time");
			final float density = context.getResources().getDisplayMetrics().density;

			String url = String.format("%s%s/?density=%s", "https://users.sdk-service.example/api/3.0/info/list/android/", popinfoId, density);
			if (lastMessageTime != null) {
				url += "&" + String.format("time_from=%s", lastMessageTime);
			}

			JSONObject response = getJson(context, url);
			PreferenceStore.writeString(context, "popinfo_last_message_time", response.getString("time"));
			JSONArray array = response.getJSONArray("info_list");
			return array;
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			return null;
		}
	}

	/**
	 * Sends the specified location information to the server.
	 *
	 * @param   context   Context
	 * @param   location   CurrentLocation
	 *
	 * @return  Next trigger interval returned by the server, or -1 if the request failed
	 */
	static long sendLocation2(Context context, Location location) {
		try {
			JSONObject request = new JSONObject();
			request.put("appli_id", ManifestConfig.getMetaString(context, "POPINFO_APP_ID"));
			request.put("latitude", location.getLatitude());
			request.put("longitude", location.getLongitude());
			request.put("provider", location.getProvider());
			request.put("accuracy", location.getAccuracy());
			request.put("timestamp", String.format("%1$tF %1$tT", location.getTime()));
			request.put("analytics", PreferenceStore.isAnalyticsAgreed(context));

			String popinfoId = PreferenceStore.readString(context, "popinfo_id");
			return postJson(context, String.format("%s/location/upsert/android/%s/", "https://location.sdk-service.example/api/2.0", popinfoId), request).getLong("interval");
		} catch (Exception e) {
			if (Popinfo.isDebugEnabled(context)) {
				Log.e("popinfo", "", e);
			}
			return -1;
		}
	}

	/**
	 * Sends a HTTP GET request the specified url and returns the JSON object contained in the response.
	 *
	 * @param   context   Context
	 * @param   url       URL
	 *
	 * @return  JSON object in the response
	 */
	private static JSONObject getJson(Context context, String url) {
		return execute(context, new HttpGet(url));
	}

	/**
	 * Sends a HTTP POST request with the specified JSON object to the specified url and returns the JSON object contained in the response.
	 *
	 * @param   context   Context
	 * @param   url       URL
	 * @param   object    JSON object
	 *
	 * @return  JSON object in the response
	 */
	private static JSONObject postJson(Context context, String url, JSONObject object) {
		HttpPost request = new HttpPost(url);
		if (object != null) {
			request.setHeader("Content-Type", "application/json");
			request.setEntity(new StringEntity(object.toString(), "UTF-8"));
		}
		return execute(context, request);
	}

	/**
	 * Sends the specified HTTP request and returns the JSON object contained in the response.
	 *
	 * @param   context   Context
	 * @param   request   HTTP request
	 *
	 * @return  JSON object in the response
	 */
	private static JSONObject execute(Context context, HttpUriRequest request) {
		try {
			HttpClient client = PopinfoUtils.createHttpClient(context);
			HttpEntity entity = null;
			JSONObject response;
			try {
				HttpResponse httpResponse = client.execute(request);
				StatusLine status = httpResponse.getStatusLine();
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
				}
				// Convert escaped CRLF sequences into escaped LF
				entity = httpResponse.getEntity();
				String str = EntityUtils.toString(entity).replace("\\r\\n", "\\n");
				response = new JSONObject(str);
				if (!response.getString("status").equals("OK")) {
					JSONObject result = response.getJSONObject("result");
					String ecode = result.getString("ecode");
					String lang =  Locale.getDefault().getLanguage();
					String error = result.getJSONObject("error").optString(lang);
					if (error.length() == 0) {
						error = result.getJSONObject("error").getString("en");
					}
					throw new IOException(ecode + " " + error);
				}
				return response.optJSONObject("result");
			} finally {
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {}
				}
				client.getConnectionManager().shutdown();
			}
		} catch (Throwable thrown) {
			throw PopinfoApi.<RuntimeException>rethrow(thrown);
		}
	}

	/**
	 * Sends the specified event JSON to server.
	 *
	 * @param   context   Context
	 * @param   evArray   Event data to send
	 *
	 * @return  JSON object in the response
	 */
	public static JSONObject sendEvent(Context context, JSONObject evArray) {
		String popinfoId = PreferenceStore.readString(context, "popinfo_id");
		String appId = ManifestConfig.getMetaString(context, "POPINFO_APP_ID");
		JSONObject jsonResult = postJson(context, String.format("%s/event/log/android/%s/%s/", "https://events.sdk-service.example/api/3.0", appId, popinfoId), evArray);

		return jsonResult;
	}

	/**
	 * Fetches user's segment list from the server.
	 *
	 * @param   context   Context
	 * @param   type      1 to return only the segments set for the user, otherwise all segments
	 *
	 * @return  Segment list
	 */
	static ArrayList<HashMap<String, String>> getSegments(Context context, int type) {
		String url;
		JSONArray value_list;

		ArrayList<HashMap<String, String>> segmentList = new ArrayList<HashMap<String, String>>();

		String popinfoId = PreferenceStore.readString(context, "popinfo_id");

		url = String.format("https://users.sdk-service.example/api/3.0/users/status/android/%s/", popinfoId);

		try {
			JSONObject response = getJson(context, url);

			value_list = response.optJSONArray("segmentlist");

			if (value_list != null) {
				JSONObject assoc;
				for (int i = 0; i < value_list.length(); i++){
					assoc = value_list.getJSONObject(i);

					if(type == 1){
						if(assoc.optBoolean("is_set")){
							HashMap<String, String> data = new HashMap<String, String>();

							data.put("is_default", assoc.optString("is_default"));
							data.put("value_name", assoc.optString("value_name"));
							data.put("is_multiple", assoc.optString("is_multiple"));
							data.put("value_id", assoc.optString("value_id"));
							data.put("key_id", assoc.optString("key_id"));
							data.put("key_name", assoc.optString("key_name"));
							data.put("is_set", assoc.optString("is_set"));

							segmentList.add(data);
						}
					}else{
						HashMap<String, String> data = new HashMap<String, String>();

						data.put("is_default", assoc.optString("is_default"));
						data.put("value_name", assoc.optString("value_name"));
						data.put("is_multiple", assoc.optString("is_multiple"));
						data.put("value_id", assoc.optString("value_id"));
						data.put("key_id", assoc.optString("key_id"));
						data.put("key_name", assoc.optString("key_name"));
						data.put("is_set", assoc.optString("is_set"));

						segmentList.add(data);
					}
				}
			}
		} catch(Exception e){
			segmentList.clear();
		}

		return segmentList;
	}// end of getSegments

	/**
	 * Rethrows the specified throwable unchanged, also when it is a checked exception.
	 *
	 * @param   thrown    Throwable to rethrow
	 *
	 * @return  Never returns normally
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
