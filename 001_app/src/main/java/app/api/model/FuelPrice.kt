/*
 * Pairs an update_at string with an array of Prices; equals compares that array by identity.
 */
package app.api.model

import java.io.Serializable

data class FuelPrice(var update_at: String, var prices: Array<Prices>) :
    Serializable
