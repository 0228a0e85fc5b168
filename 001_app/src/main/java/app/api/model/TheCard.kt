/*
 * Wraps a single immutable type string, Serializable like the other home sections.
 */
package app.api.model

import java.io.Serializable

data class TheCard(val type: String) : Serializable
