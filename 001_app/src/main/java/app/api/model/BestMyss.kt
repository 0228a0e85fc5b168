package app.api.model

import java.io.Serializable

/**
 * This class contains the category of services supported. This is
 * used internally to pass services information around.
 */
data class BestMyss (
    val code: String,
    val name: String,
    val dispflg: Int,
    val scd: String?,
    val d_flag: Int?
): Serializable {
    // ホーム（jp.co.lantera.ui.view.home.HomeFragment）が読む名前
    val shop_code: String get() = code
    val dFlag: Int? get() = d_flag
}
