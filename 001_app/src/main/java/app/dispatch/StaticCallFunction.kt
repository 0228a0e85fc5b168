/*
 * Packs one argument and a selector into a no-argument function. invoke passes the argument to one
 * of twelve static methods: selectors 0 to 10 each have a branch, and any other value, negative
 * included, goes to WebContentUtils.b.
 */
package app.dispatch

import bo.app.i1_2
import bo.app.l3_2
import bo.app.p5_2
import bo.app.q5_2

import com.braze.Braze
import com.braze.support.ValidationUtils
import com.braze.support.WebContentUtils
import com.braze.ui.support.UriUtils

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.s_2

class StaticCallFunction(
    @JvmField val arg: s_2,
    @JvmField val selector: Int
) : Function0<Any?> {
    override fun invoke(): Any? = when (selector) {
        0 -> UriUtils.c(arg)
        1 -> UriUtils.b(arg)
        2 -> i1_2.a(arg)
        3 -> l3_2.a(arg)
        4 -> p5_2.a(arg)
        5 -> q5_2.a(arg)
        6 -> q5_2.b(arg)
        7 -> Braze.X0(arg)
        8 -> Braze.E(arg)
        9 -> ValidationUtils.e(arg)
        10 -> WebContentUtils.i(arg)
        else -> WebContentUtils.b(arg)
    }
}
