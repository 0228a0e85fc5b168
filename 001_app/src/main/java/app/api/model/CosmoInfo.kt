/*
 * Carries a notice and a publish_start_data value; either may be null.
 */
package app.api.model

import java.io.Serializable

data class CosmoInfo(var notice: String?, var publish_start_data: String?) : Serializable
