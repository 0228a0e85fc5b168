/*
 * Holds one notification's fields in an open, Serializable class. getData fills the instance from
 * a NotificationInfomation and returns it, so a new object can be built and filled in one
 * expression.
 */
package jp.co.lantera.Notification

import java.io.Serializable
import java.util.Date

open class NotificationDetail: Serializable {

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

    fun getData(info: NotificationInfomation): NotificationDetail {
        this.id = info.id
        this.title = info.title
        this.info = info.info
        // date refers to the same Date object as info.date.
        this.date = info.date
        this.isReaded = info.isReaded
        this.isPopinfo = info.isPopinfo
        this.detail = info.detail
        this.sscd = info.sscd
        this.category = info.category
        this.url = info.url
        this.isHTML = info.isHTML
        return this
    }

}
