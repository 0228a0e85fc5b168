/*
 * Holds a code, a name and two Int values; only localTime is mutable and nullable.
 */
package app.api.model

import java.io.Serializable

data class Myss(
    val code: String,
    val name: String,
    val isBest: Int,
    val dispflg: Int,
    var localTime: Long?
) : Serializable
