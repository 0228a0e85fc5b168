package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.setup.UserStatus;

/**
 * インアプメッセージ（イベント契機アクション）を動かせるかどうかを判定します.
 */
public final class InAppManager {

    private InAppManager() {
    }

    /**
     * SDK がサーバーと動いているかどうか: popinfo ID が発行済みで、イベントの送信も配信の確認もその ID で行えます.
     */
    public static boolean isRunning(Context context) {
        return UserStatus.isRegistered(context);
    }

    /**
     * インアプ表示が有効かどうか: SDK が動いていて、アプリがインアプビューのクラス（文字列リソース
     * popinfo_class_inappmessageview）を指定している場合です.
     */
    public static boolean isInAppEnabled(Context context) {
        return isRunning(context)
                && PopinfoUtils.getStringResource(context, "popinfo_class_inappmessageview") != null;
    }
}
