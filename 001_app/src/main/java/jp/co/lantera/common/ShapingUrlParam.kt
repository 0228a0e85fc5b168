/*
 * Appends the Popinfo ID, one-time token or tsid to a URL. Each method first checks the URL's last
 * character: a trailing "=" means the parameter name is already in place, so only the value is
 * appended. Otherwise a new query parameter is added, joined with "&" if the URL has a "?" and
 * with "?" if not.
 */
package jp.co.lantera.common

import android.content.Context
import jp.quavalor.popinfo.sdk.Popinfo

class ShapingUrlParam(var context: Context) {

    fun addPopinfoIDforURL(url: String): String {
        var shapingUrl = url
        // The URL must be non-empty, because an empty string makes this substring call throw.
        val word = shapingUrl.substring(shapingUrl.length - 1, shapingUrl.length)
        if (!word.contentEquals("=")) {
            // URLs containing redirectcar, optionCarQr or leasetop get the label popinfo_id. All
            // others get popinfoid.
            val popinfoIdLabel =
                    if (shapingUrl.contains("redirectcar") || shapingUrl.contains("optionCarQr")
                            || shapingUrl.contains("leasetop")) {
                        "popinfo_id"
                    } else {
                        "popinfoid"
                    }
            // For example, "/page?b=1" becomes "/page?b=1&popinfo=ID_<id>&popinfoid=<id>", with
            // the same ID used twice.
            shapingUrl = if (shapingUrl.contains("?")) {
                shapingUrl + "&popinfo=ID_" + Popinfo.getPopinfoId(context) +
                        "&" + popinfoIdLabel + "=" + Popinfo.getPopinfoId(context)
            } else {
                shapingUrl + "?popinfo=ID_" + Popinfo.getPopinfoId(context) +
                        "&" + popinfoIdLabel + "=" + Popinfo.getPopinfoId(context)
            }
        } else {
            // A trailing "=" means the caller has supplied the parameter name, so only the bare ID
            // is added, without the ID_ prefix.
            shapingUrl += Popinfo.getPopinfoId(context)
        }
        return shapingUrl
    }

    fun addOneTimeTokenforURL(url: String): String {
        var shapingUrl = url
        val word = shapingUrl.substring(shapingUrl.length - 1, shapingUrl.length)
        if (!word.contentEquals("=")) {
            shapingUrl =
                    if (shapingUrl.contains("?")) shapingUrl + "&otoken=" else shapingUrl + "?otoken="
        }
        // The token is read from AppInfomation when the method is called. For example, "/top"
        // becomes "/top?otoken=" followed by that token.
        return shapingUrl + AppInfomation.oneTimeToken
    }

    fun addTSIDforURL(url: String): String {
        var shapingUrl = url
        val word = shapingUrl.substring(shapingUrl.length - 1, shapingUrl.length)
        if (!word.contentEquals("=")) {
            shapingUrl = if (shapingUrl.contains("?")) shapingUrl + "&tsid=" else shapingUrl + "?tsid="
        }
        return shapingUrl + AppInfomation.tsid
    }
}
