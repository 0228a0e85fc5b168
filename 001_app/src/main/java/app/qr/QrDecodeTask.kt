package app.qr

import C5.u_2
import androidx.fragment.app.D_2
import m0.l_2
import m0.n_2
import o0.f_2

/**
 * Passes each entry of the state's list back to [n_2.b]; the entry and the fragment are
 * only turned into strings when [f_2.n] allows logging.
 */
class QrDecodeTask(
    entry: l_2,
    private val host: n_2,
    private val navigator: f_2,
    private val fragment: D_2
) : () -> Unit {

    override fun invoke() {
        // The list is read from host.f.a cast to u_2; any other type there throws
        // ClassCastException.
        for (pending in (host.f.a as u_2).g() as Iterable<l_2>) {
            val op = pending
            navigator.javaClass
            if (f_2.n()) {
                op.toString()
                fragment.toString()
            }
            host.b(op)
        }
    }
}
