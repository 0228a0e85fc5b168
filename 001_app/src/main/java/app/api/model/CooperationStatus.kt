/*
 * Holds one service id with its status string, and is Serializable so it can be passed whole.
 */
package app.api.model

import java.io.Serializable

data class CooperationStatus(var serviceId: String, var status: String) : Serializable
