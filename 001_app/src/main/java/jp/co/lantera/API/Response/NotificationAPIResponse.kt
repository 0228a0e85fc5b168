package jp.co.lantera.API.Response

import java.io.Serializable

/** お知らせ情報を取得サーバからのレスポンスデータを示すデータ構造
 */
data class NotificationAPIResponse(
        /** お知らせ情報 */
        var notificationArray: Array<INTECNotification>?) : APIResponse
{
    /**
     * お知らせ情報1件分
     */
    data class INTECNotification(
            /** お知らせタイトル */
            var title: String,
            /** お知らせメッセージ */
            var message: String,
            /** 給油所コード */
            var sscd: String,
            /** 給油所名 */
            var ssnm: String,
            /** お知らせコード */
            var infocd: String,
            /** 最終更新日時 */
            var updated_at: String,
            /** 既読フラグ */
            var read_status: Boolean): Serializable
}
