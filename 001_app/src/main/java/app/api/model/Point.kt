package app.api.model

import java.io.Serializable

/**
 * ポイント。
 */
data class Point(
    var number: String = ""
) : Serializable
