/*
 * Holds the card number and PIN code for an issued car-wash card.
 */
package jp.co.lantera.API.Response

data class CarWashIssueCardAPIResponse(
        // カード番号
        val cardNo: String,
        // PINコード
        val pinCd: String
) : APIResponse
