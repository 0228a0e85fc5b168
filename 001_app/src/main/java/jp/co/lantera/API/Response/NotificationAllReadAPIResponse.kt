package jp.co.lantera.API.Response

/**
 * 全て既読
 */
data class NotificationAllReadAPIResponse(
        /** 結果ステータス*/
        val result: Int,
        /** ステータスメッセージ*/
        val message: String): APIResponse
