/*
 * Holds one notification as a Serializable bean, filled from a NotificationInfomation by copyFrom,
 * which maps source fields onto differently named ones, such as the source title into body, its
 * category into type and its url into link.
 */
package app.notification2

import app.engagement.AppPreferences
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import java.io.Serializable
import java.util.Date

class NotificationData : Serializable {
    var title: String = ""
    var body: String = ""
    var category: String = ""
    var note: String = ""
    var label: String = ""
    var type: String? = null
    var receivedAt: Date = Date()
    var link: String? = null
    var read: Boolean = false

    // お知らせの ID（copyFrom が title に入れる）
    val id: String
        get() = title

    // 車検のお知らせを開く URL スキームの問い合わせ部分：リンクにワンタイムトークンと端末の情報を付ける
    val query: String
        get() = "$link&otoken=${AppPreferences.otoken}${AppPreferences.buildCrashReportParams()}"

    /**
     * Overwrites every field, so no field keeps its default or an earlier value.
     */
    fun copyFrom(info: NotificationInfo) {
        title = info.id
        body = info.title
        category = info.info
        note = info.detail
        label = info.sscd
        type = info.category
        receivedAt = info.date
        link = info.url
        read = info.isHTML
    }
}
