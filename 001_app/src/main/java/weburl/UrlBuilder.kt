package weburl

import app.engagement.AppPreferences
import unnamed.ENVIRONMENT

/**
 * Web の画面の URL（動いているアプリと同じ作り方）。
 */
object UrlBuilder {
    /**
     * カードサイトのページ：例えば ("BCL0210.aspx", "top") は theCardDomain + "/BCL0210.aspx?tsid=...&ot=...&frm=top"。
     */
    @JvmStatic
    fun buildTheCardUrl(page: String, frm: String): String =
        "${ENVIRONMENT.getTheCardDomain()}/$page?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=$frm"

    /**
     * カードの案内のページ（Web の CDN）：例えば "v3/cardspecSelect" は webviewDomain_2 + "/v3/cardspecSelect?tsid=...&popinfoid=...&otoken=..." に
     * バージョンのパラメータを付けたもの。
     */
    @JvmStatic
    fun buildCardSpecUrl(path: String): String =
        "${ENVIRONMENT.getWebviewDomain_2()}/$path?tsid=${AppPreferences.tsid}&popinfoid=${AppPreferences.popinfoId}" +
            "&otoken=${AppPreferences.otoken}${AppPreferences.buildCrashReportParams()}"
}

/**
 * 認証のページ（カードサイトの BCL1901.aspx）：frm は開いた画面（例えば "FooterMyPage"）。
 */
fun pageUrl(frm: String): String = UrlBuilder.buildTheCardUrl("BCL1901.aspx", frm)
