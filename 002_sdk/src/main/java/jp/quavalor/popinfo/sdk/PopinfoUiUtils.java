package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * 画面から使うユーティリティクラスです。
 */
public final class PopinfoUiUtils {

	private PopinfoUiUtils() {}

	/**
	 * メッセージのURLを開きます。開いたこと(_S.detail.openUrl)を記録し、
	 * コールバックが処理しなければ外部のアプリで開きます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            URL
	 * @param messageId
	 *            メッセージID
	 * @throws InvalidArgumentException
	 *             URLが空、またはメッセージIDが負の場合
	 */
	public static void openUrl(Context context, String url, long messageId) throws InvalidArgumentException {
		if (TextUtils.isEmpty(url) || messageId < 0) {
			throw new InvalidArgumentException("url: " + url + ", messageId: " + messageId);
		}

		final List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
		params.add(new PopinfoEventItem("id", String.valueOf(messageId)));
		params.add(new PopinfoEventItem("src", "button"));
		params.add(new PopinfoEventItem("url", url));
		EventTracking.addEventTracking(context, "_S.detail.openUrl", EventTracking.buildQueryString(params));

		// A callback returning true takes over the URL.
		if (CallbackDispatcher.handleUrlButtonClick(context, url)) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("PopinfoUiUtils", "No activity found to open url: " + url, e);
		}
	}
}
