package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

import org.json.JSONArray;

/**
 * 通信を伴う処理を別スレッドで行うユーティリティクラスです。
 */
public final class PopinfoUtilsAsync {

	private PopinfoUtilsAsync() {}

	/**
	 * サーバ上のお知らせ(info/list)をメッセージ履歴に同期します。
	 * 終わるとコールバックに、同期できたかどうかを渡します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param callback
	 *            同期の後にメインスレッドで呼ばれるコールバック
	 */
	public static void updateMessages(final Context context, final PopinfoAsyncCallback<Boolean> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a popinfo ID there is no message list to fetch yet.
				JSONArray infos = null;
				if (Popinfo.getPopinfoId(context) != null) {
					infos = PopinfoUtils.syncMessages(context);
					CallbackDispatcher.notifyInfoResponseReceived(context, infos);
				}
				final boolean synced = infos != null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(synced);
					}
				});
			}
		}, "popinfo").start();
	}
}
