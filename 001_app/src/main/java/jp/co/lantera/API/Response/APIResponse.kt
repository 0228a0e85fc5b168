/*
 * Marker interface that makes each response type Serializable.
 */
package jp.co.lantera.API.Response

import java.io.Serializable

interface APIResponse : Serializable {
}
