package jp.co.lantera.Notification

import com.braze.models.cards.Card

import java.io.Serializable
import java.util.Date

/**
 * Data-class equality covers every field, so a copy whose isReaded differs no longer compares
 * equal.
 */
data class NotificationInfomation (
    var id: String,
    var title: String,
    var info: String,
    var date: Date,
    var isReaded: Boolean,
    var isPopinfo: Boolean,
    var detail: String,
    var sscd: String,
    var category: String?,
    var url: String?,
    var isHTML: Boolean,
    var isBRAZE: Boolean = false,
    var brazeImageUrl: String = "",
    var card: Card? = null
):Serializable
