package jp.co.lantera.API.Response

/** MYSS登録更新APIのレスポンス */
data class MYSSRegistrationUpdateAPIResponse(
        /** ステータス */
        var status: Int,
        /** メッセージ */
        var message: String?): APIResponse
