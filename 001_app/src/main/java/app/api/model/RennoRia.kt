package app.api.model

import java.io.Serializable

/**
 * This class contains all of the information required to purchase coupons.
 * @param tisErrCode - coupon purchase failed error code
 * @param tisErrMsg - coupon purchase failed error message
 */
data class RennoRia (
    val type: Int,
    val discount: Int,
    val name: String,
    val shortDescription: String,
    val description: String,
    val usableStartAt: String,
    val usableEndAt: String,
    val refuelpin: String?,
    val qrCode: String?,
    val qrPayState: Int?,
    val pan: String?,
    val creditBrand: String?,
    val expiryOfToken: Int?,
    val paymentToken: String,
    val polling: Double?,
    val tisErrCode: String?,
    val tisErrMsg: String?
): Serializable {
    // 給油クーポンのバインディング（app.ui.binding.RennoRiaBinding）が読む名前
    /** クーポンの種別（type） */
    val status get() = type
    /** 支払い方法（qrPayState：0 未登録、1 カード、2 クレジット、3 d払い、9 無効） */
    val paymentType get() = qrPayState
    /** PIN のクーポン（種別 2）の欄に出す給油 PIN（refuelpin） */
    val statusText get() = refuelpin
}
