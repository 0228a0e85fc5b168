package jp.quavalor.popinfo.sdk;

import android.content.Context;

/**
 * 設定値を参照するユーティリティクラスです。
 */
public final class PopinfoSettingUtils {

	private PopinfoSettingUtils() {}

	/**
	 * プッシュ通知の受信が有効かどうかを返します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 有効な場合true
	 */
	public static boolean isPushEnabled(Context context) {
		return PreferenceStore.readBoolean(context, "popinfo_enabled");
	}
}
