package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * PopinfoService の処理をジョブとして行うサービスです。
 * API 26 以降、バックグラウンドからサービスを起動できない場合に使います。
 */
public final class PopinfoJobService extends JobIntentService {

	private static final int JOB_ID = 0x706f70; // "pop"

	/**
	 * PopinfoService と同じアクションのインテントを、ジョブとして処理するよう登録します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            PopinfoService のアクションを持つインテント
	 */
	public static void enqueueWorkStart(Context context, Intent intent) {
		enqueueWork(context, PopinfoJobService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		PopinfoService.handleWork(this, intent);
	}
}
