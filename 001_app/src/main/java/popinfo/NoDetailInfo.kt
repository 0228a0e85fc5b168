/*
 * Serializable pair of infocd and sscd strings, so it can be placed in Intent extras.
 */
package popinfo

import java.io.Serializable

data class NoDetailInfo(
    val infocd: String,
    val sscd: String
) : Serializable
