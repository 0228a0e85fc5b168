package jp.quavalor.popinfo.sdk.util;

import android.util.Pair;

/**
 * 文字列キーと値のペアを表すクラスです。
 */
public final class StringPair extends Pair<String, Object> {
	/**
	 * StringPairを生成します。
	 * 
	 * @param query
	 *            キー
	 * @param args
	 *            値
	 */
	public StringPair(String query, Object args) {
		// Only the key is typed as String; the value may be any Object.
		super(query, args);
	}
}
