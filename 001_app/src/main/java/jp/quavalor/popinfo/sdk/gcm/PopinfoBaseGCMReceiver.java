/*
 * Forwards an incoming broadcast to m.a only when the intent is non-null and both checks on g
 * pass. Otherwise the broadcast is dropped with no log.
 */
package jp.quavalor.popinfo.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.g;
import jp.quavalor.popinfo.sdk.common.m;

/**
 * 本クラスの実装について.
 * 
 * カスタムGCMReceiverを使用する場合、このクラスのサブクラスを作成することが 可能です。
 * その場合は、AndroidManifestのreceiver要素の"name"値でサブクラスのクラス名を指定してください。
 * また、POPINFOのGCM通知を受け取るためには、カスタムGCMReceiverで super.onReceive()
 * を呼び出す必要があります。
 */
public class PopinfoBaseGCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The null test comes first, so a null intent never reaches g.a or m.a.
		if (intent != null && g.a(context, "POPINFO_USES_GCM")) {
			if (g.l(context)) {
				PLog.d("<PopinfoBaseGCMReceiver> Received!! action=" + intent.getAction());
				m.a(context, intent);
			}
		}
	}
}
