/*
 * Serializable record of two store IDs and a store name, all mutable and non-null.
 */
package app.api.model

import java.io.Serializable

data class SsInfo(
    /** TS店舗ID */
    var sCode: String,
    /** SS店舗ID */
    var ssCode: String,
    /** SS店舗名 */
    var ssName: String
) : Serializable
