/*
 * Casts the argument to ResultWrapper, reads its value and returns nothing.
 */
package app.notification2

import app.result.ResultWrapper

object ResultValueMapper : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val res = result as ResultWrapper<*>
        val value = res.value
    }
}
