package app.notification2

import java.io.Serializable
import java.util.Date

/**
 * Braze のお知らせ（コンテンツカード）の詳細画面に渡す内容（一覧が "notification" に入れる）。
 * 詳細画面とボタンは同じ値を別の名前で読む：subtitle は info、body は detail、link と button1Url は url、
 * payload と data はカードの extras、supportUrl は画像の URL。
 */
class BrazeNotificationParcel : Serializable {
    var id: String = ""
    var title: String = ""
    var info: String = ""
    var date: Date = Date()
    var detail: String = ""
    var url: String? = null
    var imageUrl: String = ""
    var extras: Map<String, String>? = null

    val subtitle: String get() = info
    val body: String get() = detail
    val link: String? get() = url
    val button1Url: String? get() = url
    val payload: Map<String, String>? get() = extras
    val data: Map<String, String>? get() = extras
    val supportUrl: String get() = imageUrl
}
