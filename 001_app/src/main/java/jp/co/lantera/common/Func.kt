/*
 * Stateless helpers for dp and px conversion by display density, matching app web pages against
 * ENVIRONMENT hosts, numeric version comparison, Japanese-locale date formatting and parsing,
 * calendar arithmetic, and splitting mailto URLs into address, subject and body.
 * getBodyFromMailUrl also reads AppInfomation to append customer details to the body.
 */
package jp.co.lantera.common

import android.content.Context
import android.net.Uri
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.ENVIRONMENT

fun convertDp2Px(dp: Float, context: Context): Float {
    // Example: 16 dp at density 2.75 gives 44 px, and convertPx2Dp divides by the same factor.
    return dp * context.getResources().getDisplayMetrics().density
}

fun convertPx2Dp(px: Int, context: Context): Float {
    return px / context.getResources().getDisplayMetrics().density
}

/** The page is one of the app's own (https on a host of ENVIRONMENT): only those get the session from a page bridge and open other apps */
fun isAppPage(url: String?): Boolean {
    // A null url is never an app page.
    val page = Uri.parse(url ?: return false)
    // Only scheme and host are compared, so paths and query strings on the configured URLs are
    // ignored, and http on a listed host does not match.
    return page.scheme == "https" && listOf(ENVIRONMENT.getWebviewDomein(), ENVIRONMENT.getWebviewDomain_2(),
        ENVIRONMENT.getWebviewDomain_shaken(), ENVIRONMENT.getWebViewCarWashDomain(), ENVIRONMENT.getSSchangeDomain(),
        ENVIRONMENT.getSSchangeShakenDomain(), ENVIRONMENT.getTheCardDomain(), ENVIRONMENT.getCouponURL(),
        ENVIRONMENT.getSegmentURL()).any { Uri.parse(it).host == page.host }
}

/** 版を "." で区切った数として先頭から比べる (足りない部分は 0)。a が古ければ負、新しければ正。 */
fun compareVersion(a: String, b: String): Int {
    // Each part must be an integer or toInt throws NumberFormatException. Example: "1.2" against
    // "1.10" gives 2 - 10 = -8, which keeps numeric order where string order would not.
    val x = a.split(".").map { it.toInt() }
    val y = b.split(".").map { it.toInt() }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d
    }
    return 0
}

fun dateToString(date: Date, format: String = "yyyy/MM/dd HH:mm:ss"): String {
    // 表示フォーマットを指定
    val sdf = SimpleDateFormat(format, Locale.JAPAN)
    // DateをStringに変換
    val dateStr = sdf.format(date)

    return dateStr
}

fun stringToDate(dateStr: String, format: String = "yyyy/MM/dd HH:mm:ss"): Date? {

    // A new formatter is made on each call, since SimpleDateFormat must not be shared across
    // threads.
    val formatter = SimpleDateFormat(format, Locale.JAPAN)

    var date: Date? = null

    try {
        date = formatter.parse(dateStr)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return date
}

fun getAddDate(date: Date = Date(), value: Map<Int,Int>) : Date {

    val cal = Calendar.getInstance()
    cal.setTime(date)

    // Keys are Calendar field constants, e.g. Calendar.DATE to 1 and Calendar.HOUR to -2. They
    // apply in map order, so adding a month before a day can land on a different date than the
    // reverse.
    for(key in value.keys){
        cal.add(key, value[key]!!)
    }

    return cal.getTime()
}

fun getMailAddress(url: String):String{

    // There is no index 1 without "mailto:", so the call throws. Everything before the first "?"
    // is the address, so "mailto:a@b?subject=x" gives "a@b".
    val deleteHeader = url.split("mailto:")[1]
    val address = deleteHeader.split("?")[0]

    return address
}

fun getSubjectFromMailUrl(url: String):String{

    var subject = ""

    if(url.contains("subject=")) {
        val deleteHeader = url.split("subject=")[1]
        // The subject ends at the next "&" and is percent-decoded as UTF-8.
        subject = URLDecoder.decode(deleteHeader.split("&")[0], StandardCharsets.UTF_8.name())
    }

    return subject
}


fun getBodyFromMailUrl(url: String, customerCodeText: String= ""):String{

    var body = ""

    if(url.contains("body=")) {
        val deleteHeader = url.split("body=")[1]
        // Unlike the subject, the body is not cut at "&", so any parameter after "body=" is
        // decoded into it.
        body = URLDecoder.decode(deleteHeader, StandardCharsets.UTF_8.name())
    }

    // A newline separates any existing body from the customer code, popinfoID and b_cleID, which
    // each go on their own line.
    body += (if (body != "") ("\n") else ("")) +
            customerCodeText + "\n" +
            AppInfomation.popinfoID + "\n" +
            AppInfomation.homeAPIResponse?.customer?.b_cleID

    return body
}
