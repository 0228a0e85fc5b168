/*
 * One entry of FuelPrice.prices: a type string plus four prices, kept as strings.
 */
package app.api.model

import java.io.Serializable

data class Prices(
    var type: String,
    var high_octane: String,
    var regular: String,
    var diesel: String,
    var kerosene: String
) : Serializable
