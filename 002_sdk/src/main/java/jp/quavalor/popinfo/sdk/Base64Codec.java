package jp.quavalor.popinfo.sdk;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 of the message texts that the server and the push payloads carry.
 */
final class Base64Codec {

	private Base64Codec() {}

	static String encode(final byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(final String text) throws IOException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
