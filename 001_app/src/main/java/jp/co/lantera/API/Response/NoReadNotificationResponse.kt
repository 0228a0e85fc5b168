package jp.co.lantera.API.Response

/**
 * 未読お知らせ件数取得のレスポンス
 */
data class NoReadNotificationResponse(
        /** お知らせ件数*/
        var msgCnt: Int): APIResponse
