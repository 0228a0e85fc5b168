/*
 * Holds one notification's fields in a Serializable object so it can be passed as a whole. getData
 * fills the instance from a NotificationInfomation and returns the same instance, so it can be
 * chained straight after the constructor.
 */
package jp.co.lantera.Notification

import java.io.Serializable
import java.util.Date

class BrazeNotificationDetail: Serializable {

    var id = ""
    var title = ""
    var info = ""
    var date: Date = Date()
    var isReaded: Boolean = false
    var isPopinfo: Boolean = false
    var detail = ""
    var sscd = ""
    var category: String? = null
    var url: String? = null
    var isHTML = false
    var isBRAZE = false

    var brazeImageUrl = ""

    var extras: Map<String, String>? = null

    fun getData(info: NotificationInfomation): BrazeNotificationDetail {
        this.id = info.id
        this.title = info.title
        this.info = info.info
        this.date = info.date
        this.isReaded = info.isReaded
        this.isPopinfo = info.isPopinfo
        this.detail = info.detail
        this.sscd = info.sscd
        this.category = info.category
        this.url = info.url
        this.isHTML = info.isHTML
        this.isBRAZE = info.isBRAZE

        this.brazeImageUrl = info.brazeImageUrl

        // extras comes from the card attached to info and stays null when info.card is null.
        val card = info.card
        extras = card?.extras

        return this

    }

}
