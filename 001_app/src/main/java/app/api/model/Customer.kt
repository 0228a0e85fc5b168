package app.api.model

import java.io.Serializable

/**
 * お客様情報。
 */
data class Customer(
    var tsid: String = "",
    var b_cleID: String = "",
    var qr_code: String = ""
) : Serializable
