/*
 * Declares top-level string keys for passing values between screens, events and messages; none are
 * read here, so each key's partner lives with its callers. Some values differ from their names,
 * such as homeApiDataName holding "homeAPIResponse", so callers must use the constant instead of
 * retyping the literal.
 */
package jp.co.lantera.common

val CUSTOMURL = "CUSTOMURL"

val ssMapHeaderTitle = "SSMAPHEADERTITLE"

val authID = "AUTHID"

val goNotificationDetailEvent = "goNotificationDetailEvent"

val makerIndex = "makerIndex"

/**
 * firstCouponFlg and qrPayState are const, so they compile to literals usable in annotations or
 * when branches, unlike the plain vals around them.
 */
const val firstCouponFlg = "firstflg"

val sCode = "sCode"

val addMySsUrl = "ADDMYSSURL"

val selectPage = "selectPage"

val selectMyssCode = "selectMyssCode"

val messageID = "messageID"

val MYSSSTATUSIS0 = "MYSSSTATUSIS0"

val guideTitle = "GUIDETITLE"

val guideUrl = "GUIDEURL"

val INTEC_MESSAGE = "INTEC_MESSAGE"

val OPENURL = "OPENURL"

val qrAPIData = "qrAPIData"

val homeApiDataName = "homeAPIResponse"

val qrDataName = "qrDataName"

val inAppMessageEvent = "inAppMessageEvent"

val appsFlyerEvent = "appsFlyerEvent"

val qrReadSelect = "qrReadSelect"

var qrEndSelect = "qrEndSelect"

const val qrPayState = "qrPayState"

val popinfoMessageID = "popinfoMessageID"

val brazeMessageID = "brazeMessageID"

val getDeviceIDEvent = "getDeviceIDEvent"

val mainActivityPageReSelectEvent = "mainActivityPageReSelectEvent"

val mainActivityPageSelectEvent = "MainActivityPageSelectEvent"

val notificationDetail = "notificationDetail"
val notificationDetailType = "type"
val notificationDetailSScd = "sscd"
