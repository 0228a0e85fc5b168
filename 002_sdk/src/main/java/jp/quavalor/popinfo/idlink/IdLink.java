package jp.quavalor.popinfo.idlink;

import android.content.Context;

/**
 * ID連携: アプリの会員ID(Customer ID)を、この端末の popinfo ID に結び付ける.
 */
public final class IdLink {

	private IdLink() {}

	/**
	 * Customer IDを追加する (link/add). 通信するため、UIスレッドからは呼ばないこと.
	 *
	 * @return 0: 追加した (201), 1: 追加済み (409), -10: 見つからない (404), -11: その他の応答・通信エラー,
	 *         -20: popinfo ID または App ID がない, -99: その他のエラー
	 */
	public static int addCustomerId(Context context, String customerId) {
		return Utils.addOrRemoveCustomerId(context, customerId, Utils.MODE_ADD);
	}
}
