package jp.co.lantera.API.Response

/** POST APIのレスポンス（受信したJSON文字列をそのまま保持） */
data class PostAPIResponse(
        /** レスポンス文字列 */
        var response: String): APIResponse
