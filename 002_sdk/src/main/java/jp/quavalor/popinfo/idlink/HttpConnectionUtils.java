package jp.quavalor.popinfo.idlink;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ID連携の通信.
 */
final class HttpConnectionUtils {

	private HttpConnectionUtils() {}

	/**
	 * 指定のメソッドでURLにリクエストし、応答のステータスコードを返す. 本文は送らない.
	 */
	static int connect(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			// Same 20-second connect and read timeouts as the SDK's other requests.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
