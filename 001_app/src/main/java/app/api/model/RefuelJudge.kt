/*
 * Holds a display_datetime string, an Int icon and a message, all mutable and non-null.
 */
package app.api.model

import java.io.Serializable

data class RefuelJudge(
    var display_datetime: String,
    var icon: Int,
    var message: String
) : Serializable
