/*
 * Holds the _infocd and _sscd codes of a push that has no detail.
 */
package jp.co.lantera.Push

import java.io.Serializable

data class NoDetailInfo(val infocd: String, val sscd: String) : Serializable {
}
