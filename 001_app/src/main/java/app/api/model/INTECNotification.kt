/*
 * Serializable notification record with title, message, code strings, an update-time string and a
 * read flag; kbn and capgn may be null.
 */
package app.api.model

import java.io.Serializable

data class INTECNotification(
    val title: String,
    val message: String,
    val sscd: String,
    val ssnm: String,
    val infocd: String,
    val updated_at: String,
    val read_status: Boolean,
    val kbn: String?,
    val capgn: String?
) : Serializable
