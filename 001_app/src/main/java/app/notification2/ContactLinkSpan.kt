/*
 * Handles a tap on a link span by opening an email draft about the current notification. The
 * subject joins a fixed prefix with the notification title. The body is a fill-in inquiry template
 * followed by two stored identifiers.
 */
package app.notification2

import android.text.style.ClickableSpan
import android.view.View
import app.engagement.AppPreferences
import jp.co.lantera.ui.view.notification.detail.NotificationDetailBrazeActivity

class ContactLinkSpan(private val activity: NotificationDetailBrazeActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val notificationData = activity.notification
        val title = "braze" + "コンテンツカード" + " : " + notificationData.title
        val body = "お問い合わせの際は、下記内容をご記入ください。\n[ お名前(*) ]\n[ お名前ふりがな(*)]\n[ 電話番号(*) ]\n[ 生年月日(*)]\n[ 住所 ]\n[ ご利用ＳＳ名 ]\n[ ご利用日時 ]\n[ お問い合わせ内容(*) ]\n(*)は必須記入事項\n" + AppPreferences.popinfoId + "\n" + AppPreferences.cachedTsid
        activity.sendEmail(title, body, null)
    }
}
