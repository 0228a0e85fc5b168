/*
 * Fetches JSON over HTTP and unwraps the API's response envelope. Subclasses supply requestJson,
 * usually by calling get or post, and may override onResponse; execute runs the two in that order
 * with the context given at construction. send builds a new Apache HttpClient for each call with a
 * user agent and timeouts, reads the body as a string and shuts the client down. It then parses
 * the envelope: a "status" other than "OK" becomes ApiErrorException carrying the error code and a
 * localized message, unparsable JSON becomes ApiResponseException, and otherwise the "result"
 * object is returned.
 */
package jp.quavalor.popinfo.sdk.api;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.error.ApiErrorException;
import jp.quavalor.popinfo.sdk.error.ApiResponseException;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {

    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    protected abstract JSONObject requestJson(Context context) throws IOException;

    protected void onResponse(Context context, JSONObject result) throws IOException {
    }

    /**
     * onResponse sees the exact object requestJson returned, and an exception from requestJson
     * propagates before onResponse runs.
     */
    public final JSONObject execute() throws IOException {
        JSONObject result = requestJson(context);
        onResponse(context, result);
        return result;
    }

    /**
     * Unlike post, a missing "result" object is an error here, so callers of get never receive
     * null.
     */
    public final JSONObject get(String url) throws IOException {
        HttpGet method = new HttpGet(url);
        JSONObject result = this.send(method);
        if (result == null) {
            throw new ApiResponseException("Api response does not contain result");
        }
        return result;
    }

    /**
     * With a null payload the POST goes out with no body and no Content-Type header; the returned
     * result may be null.
     */
    public final JSONObject post(String url, JSONObject payload) throws IOException {
        HttpPost method = new HttpPost(url);
        if (payload != null) {
            method.setHeader("Content-Type", "application/json");
            StringEntity se = new StringEntity(payload.toString(), "UTF-8");
            method.setEntity(se);
        }
        return this.send(method);
    }

    private JSONObject send(HttpUriRequest request) throws IOException {
        String appPackage = context.getPackageName();
        // Caps the package name at 32 characters, so a 40-character name keeps only its first 32.
        if (appPackage.length() > 32) {
            appPackage = appPackage.substring(0, 32);
        }
        String appVersion = PopinfoUtils.getAppVersion(context);
        // Produces the form "<package>/<app version> (popinfo SDK Android <SDK version>)".
        String ua = String.format("%s/%s (popinfo SDK Android %s)", appPackage, appVersion, Popinfo.getVersionName());

        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, ua);
        // Both values are milliseconds: 20 seconds to connect and 20 seconds of socket inactivity
        // while reading.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192);
        HttpClient httpClient = new DefaultHttpClient(params);

        String message = null;
        HttpEntity entity = null;
        try {
            HttpResponse response = httpClient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            int status = statusLine.getStatusCode();
            // Any status other than 200, including other 2xx codes, throws before the body is
            // read.
            if (status != HttpStatus.SC_OK) {
                throw new HttpResponseException(status, statusLine.getReasonPhrase());
            }

            entity = response.getEntity();
            message = EntityUtils.toString(entity);
            // Rewrites the literal escape text backslash-r-backslash-n to backslash-n in the raw
            // JSON, so strings that held CRLF decode with LF only.
            message = message.replace("\\r\\n", "\\n");
        } finally {
            // Runs even when the status check threw, so the entity is released and the connection
            // manager shut down on every path; errors while consuming are ignored.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                }
            }

            httpClient.getConnectionManager().shutdown();
        }

        JSONObject responseJson = null;
        JSONObject result = null;
        try {
            responseJson = new JSONObject(message);
            // A missing "status" key throws JSONException, which is rethrown below as
            // ApiResponseException.
            if (!responseJson.getString("status").equals("OK")) {
                result = responseJson.getJSONObject("result");
                String errorCode = result.getString("ecode");
                // Picks the message for the device language, such as "ja"; optString yields ""
                // when that key is absent, which falls back to "en".
                String lang = Locale.getDefault().getLanguage();
                String errorMsg = result.getJSONObject("error").optString(lang);
                if (errorMsg.length() == 0) {
                    errorMsg = result.getJSONObject("error").getString("en");
                }
                throw new ApiErrorException(errorCode + " " + errorMsg);
            }
            // optJSONObject returns null when "result" is absent or not an object.
            result = responseJson.optJSONObject("result");
            return result;
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }
    }
}
