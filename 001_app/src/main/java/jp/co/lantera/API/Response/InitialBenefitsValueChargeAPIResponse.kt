package jp.co.lantera.API.Response

/**
 * 初回特典バリューチャージAPIレスポンス
 */
data class InitialBenefitsValueChargeAPIResponse (
        /** 結果ステータス*/
         val result: Int,
        /** ステータスメッセージ*/
         val message: String
) : APIResponse
