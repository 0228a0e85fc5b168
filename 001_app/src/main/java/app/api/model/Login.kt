/*
 * Serializable login state held as a string, empty by default.
 */
package app.api.model

import java.io.Serializable

data class Login(
    var state: String = ""
) : Serializable
