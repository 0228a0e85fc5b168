package app.api.model

import java.io.Serializable

/**
 * 会員ID・顧客ID情報。ユーザーの識別情報。
 */
data class Id(
    val auth_id: String?,
    val tsid: String,
    val popinfo_id: String?,
    val b_cleID: String,
    val qr_code: String
) : Serializable
