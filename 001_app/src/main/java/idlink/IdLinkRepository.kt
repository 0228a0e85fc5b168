package idlink

import android.content.Context
import jp.quavalor.popinfo.idlink.IdLink

/**
 * Registers the member's bcle id with the SDK's ID link, as the running Home does
 * ("bcleID_" prefix). The request is sent off the main thread.
 */
class IdLinkRepository(private val context: Context) {
    fun sendBcleId(bcleId: String) {
        Thread { IdLink.addCustomerId(context, "bcleID_$bcleId") }.start()
    }
}
