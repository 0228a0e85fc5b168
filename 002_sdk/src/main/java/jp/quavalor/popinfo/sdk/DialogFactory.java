/*
 * Builds and immediately shows the SDK's dialogs, chosen by an integer id, and returns the shown
 * dialog or null. Ids 0 to 2 form the opt-in chain: agreement, then push permission, then location
 * permission, then SdkInitializer.initialize. Each step either skips itself by calling the next id
 * directly or shows a non-cancelable dialog whose button handler calls the next id. The lifecycle
 * callbacks fire along the way: the start callbacks at step 0, the end callbacks at step 2. The
 * remaining ids are single dialogs: a segment-settings prompt, progress dialogs, error or info
 * alerts, and a token display.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import jp.quavalor.popinfo.sdk.trigger.TriggerScheduler;
import jp.quavalor.popinfo.sdk.setup.SdkInitializer;

/**
 * Dialogユーティリティ.
 */
public final class DialogFactory
{
    //--------------------------------------------------------------------------------
    // 公開のメソッド
    //--------------------------------------------------------------------------------

    /**
     * ダイアログを作成して返します.
     * 該当するIDが存在しない場合は、ダイアログ作成処理を行いません.
     * @param activity 親となるActivity
     * @param id ダイアログID
     * @return 作成したダイアログ
     */
    public static AlertDialog createDialog(final Activity activity, int id) {
        // BadTokenException is thrown when the activity's window can no longer host a dialog.
        // Every case then yields null instead of crashing the caller.
        try {
            switch (id) {
                // Entering with id 0 always fires both start callbacks, even when the agreement
                // dialog is skipped. Every branch of this case returns, so it never falls into
                // case 1.
                case 0: { // 初期化の同意
                    CallbackDispatcher.notifyInitializationStarted(activity);
                    CallbackDispatcher.notifyOptInStarted(activity);
                    // The agreement is shown only when some location source is configured and
                    // POPINFO_SKIP_INIT_AGREEMENT is not true. Otherwise the chain goes straight
                    // to the push step.
                    if (ManifestConfig.hasAnyLocationSource(activity)
                            && !ManifestConfig.getMetaBoolean(activity,
                                "POPINFO_SKIP_INIT_AGREEMENT")) {
                        final Activity self = activity;
                        String messageResource = "popinfo_init_agreement_message";
                        if (ManifestConfig.getMetaBoolean(activity, "POPINFO_USES_ANALYTICS")) {
                            // With POPINFO_USES_ANALYTICS true, the message resource becomes
                            // "popinfo_init_agreement_message_analytics".
                            messageResource += "_analytics";
                        }
                        // setCancelable(false) keeps the back key from closing the dialog. The
                        // chain therefore moves on only through the OK button.
                        return new AlertDialog.Builder(self)
                                .setTitle(PopinfoUtils.getResourceId(self, "popinfo_information", "string"))
                                .setMessage(PopinfoUtils.getResourceId(self, messageResource, "string"))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // The next dialog shows itself, so its return value is not
                                        // needed here.
                                        DialogFactory.createDialog(self, 1);
                                    }
                                }).show();
                    } else {
                        return createDialog(activity, 1);
                    }
                }
                case 1: { // プッシュ通知の許諾
                    final Activity self = activity;
                    // When isPushOptedOut returns false, the push question is not asked and the
                    // chain continues at the location step. The push setting is left unchanged.
                    if (!PreferenceStore.isPushOptedOut(activity)) {
                        return createDialog(self, 2);
                    }
                    // Which message is shown depends on whether popups are enabled.
                    String resId = PreferenceStore.readBoolean(self, "popinfo_popup_enabled")
                            ? "popinfo_init_push_message" : "popinfo_init_push_message_no_popup";
                    // Both buttons share this listener. Positive turns push on and negative turns
                    // it off. The agreement flag is recorded either way, and then the location
                    // step follows.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int value) {
                            PreferenceStore.setEnabled(self, value == DialogInterface.BUTTON_POSITIVE);
                            PreferenceStore.writeBoolean(self, "popinfo_agreement_push", true);
                            DialogFactory.createDialog(self, 2);
                        }
                    };
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(self, "popinfo_init_push_title", "string"))
                            .setMessage(PopinfoUtils.getFormattedString(self, resId, new Object[]{
                                    PopinfoUtils.getAppLabel(self)
                            }))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(PopinfoUtils.getStringResource(self, "popinfo_init_dont_allow"), listener)
                            .show();
                }
                case 2: { // 位置情報の許諾
                    final Activity self = activity;
                    // When isLocationOptedOut returns false, no dialog is shown. The end callbacks
                    // and initialization run at once and null is returned.
                    if (!PreferenceStore.isLocationOptedOut(activity)) {
                        CallbackDispatcher.notifyInitializationEnded(self);
                        CallbackDispatcher.notifyOptInEnded(self);
                        SdkInitializer.initialize(self);
                        return null;
                    }
                    // The same listener serves allow and don't-allow. The location setting follows
                    // the button, while the agreement flags are always written.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int value) {
                            PreferenceStore.setLocationEnabled(self, value == DialogInterface.BUTTON_POSITIVE);
                            PreferenceStore.writeBoolean(self, "popinfo_agreement_location", true);
                            // The analytics agreement is stored as the manifest's
                            // POPINFO_USES_ANALYTICS value, whichever button was pressed.
                            PreferenceStore.writeBoolean(self, "popinfo_agreement_analytics",
                                    ManifestConfig.getMetaBoolean(self, "POPINFO_USES_ANALYTICS"));
                            // The callbacks run after the settings are written because
                            // notifyInitializationEnded and notifyOptInEnded read popinfo_enabled
                            // and popinfo_location_enabled at call time.
                            CallbackDispatcher.notifyInitializationEnded(self);
                            CallbackDispatcher.notifyOptInEnded(self);
                            if (value == DialogInterface.BUTTON_POSITIVE) {
                                // Triggers are dispatched only on allow. Initialization runs after
                                // them in both cases.
                                TriggerScheduler.dispatch(self);
                            }
                            SdkInitializer.initialize(self);
                        }
                    };
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_init_location_title", "string"))
                            .setMessage(PopinfoUtils.getFormattedString(activity, "popinfo_init_location_message",
                                    new Object[]{
                                            PopinfoUtils.getAppLabel(activity)
                                    }))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(PopinfoUtils.getStringResource(activity, "popinfo_init_dont_allow"), listener)
                            .show();
                }
                case 3: { // セグメント設定の案内
                    final Activity self = activity;
                    // The segment-initialized flag is set before the dialog shows, so it stays set
                    // whether the user opens the settings or skips.
                    PreferenceStore.writeBoolean(activity, "popinfo_segment_initialized", true);
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_init_segment_title", "string"))
                            .setMessage(PopinfoUtils.getFormattedString(activity, "popinfo_init_segment_message",
                                    new Object[]{
                                            PopinfoUtils.getAppLabel(activity)
                                    }))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    // OK opens the segment settings. The skip button below has no
                                    // listener and only dismisses the dialog.
                                    Popinfo.showSegmentSettings(self);
                                }
                            })
                            .setNegativeButton(PopinfoUtils.getResourceId(
                                    self, "popinfo_init_skip", "string"), null)
                            .show();
                }
                case 4: { // 受信中
                    // ProgressDialog is an AlertDialog subclass, so it can be returned here. The
                    // caller keeps it in order to dismiss it when the work ends.
                    return ProgressDialog.show(activity, null, PopinfoUtils.getStringResource(activity, "popinfo_receiving"));
                }
                case 5: { // 接続中
                    return ProgressDialog.show(activity, null, PopinfoUtils.getStringResource(activity, "popinfo_message_connecting"));
                }
                case 6: { // ネットワークエラー
                    // Cancelable network error; OK only dismisses. Compare case 7, which closes
                    // the screen.
                    return new AlertDialog.Builder(activity)
                            .setTitle(PopinfoUtils.getResourceId(
                                    activity, "popinfo_error", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    activity, "popinfo_message_error_network", "string"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                case 7: { // ネットワークエラー(画面終了)
                    final Activity self = activity;
                    // Not cancelable, and OK finishes the activity. The user cannot stay on a
                    // screen whose data failed to load.
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(
                                    self, "popinfo_error", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    self, "popinfo_message_error_network", "string"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    self.finish();
                                }
                            })
                            .show();
                }
                case 8: { // メッセージなし(画面終了)
                    final Activity self = activity;
                    // Same shape as case 7, but for a message that was not found.
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(
                                    self, "popinfo_error", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    self, "popinfo_message_not_found", "string"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    self.finish();
                                }
                            })
                            .show();
                }
                case 9: { // 保存中
                    // Progress dialog for saving; the caller dismisses it.
                    return ProgressDialog.show(activity, null, PopinfoUtils.getStringResource(activity, "popinfo_saving"));
                }
                case 10: { // 保存失敗
                    // Cancelable save-failure alert with no follow-up action.
                    return new AlertDialog.Builder(activity)
                            .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                            .setMessage(PopinfoUtils.getResourceId(activity, "popinfo_saving_failed", "string"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                case 11: { // 未登録
                    // Cancelable info alert; OK only dismisses.
                    return new AlertDialog.Builder(activity)
                            .setTitle(PopinfoUtils.getResourceId(
                                    activity, "popinfo_information", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    activity, "popinfo_not_registered", "string"))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                case 12: { // トークン表示
                    EditText editText = new EditText(activity);
                    // The token field is an EditText showing the stored popinfo_id. The hint
                    // appears when that value is empty.
                    editText.setText(PreferenceStore.readString(activity, "popinfo_id"));
                    editText.setHint(PopinfoUtils.getResourceId(activity, "popinfo_about_no_token", "string"));
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(PopinfoUtils.getResourceId(
                                    activity, "popinfo_about_token_title", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    activity, "popinfo_about_token_message", "string"))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    // The field is attached to the created dialog before show(), with 8-pixel left
                    // and right spacing.
                    dialog.setView(editText, 8, 0, 8, 0);
                    dialog.show();
                    return dialog;
                }
                case 13: { // WebViewエラー(画面終了)
                    final Activity self = activity;
                    // Same shape as case 7, for a WebView error.
                    return new AlertDialog.Builder(self)
                            .setTitle(PopinfoUtils.getResourceId(
                                    self, "popinfo_error", "string"))
                            .setMessage(PopinfoUtils.getResourceId(
                                    self, "popinfo_webview_error", "string"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    self.finish();
                                }
                            })
                            .show();
                }

                default: {
                    // An id outside 0 to 13 shows nothing and returns null.
                    return null;
                }
            }
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
    }
}
