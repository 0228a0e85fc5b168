/*
 * Serializable takeover state string; UserInfoAPIResponse treats only "1" as takeover.
 */
package app.api.model

import java.io.Serializable

data class TakeOver(
    var state: String = ""
) : Serializable
