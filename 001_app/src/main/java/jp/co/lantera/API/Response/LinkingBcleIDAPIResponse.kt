package jp.co.lantera.API.Response

/** ビークルID連携APIのレスポンス */
data class LinkingBcleIDAPIResponse(
        /** エラーコード */
        var error: Int): APIResponse
