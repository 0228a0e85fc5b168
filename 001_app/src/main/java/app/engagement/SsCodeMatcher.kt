/*
 * Function object that returns true only when a Myss has one fixed code. Its shared instance backs
 * FilterPredicate(0).
 */
package app.engagement

import app.api.model.Myss
import kotlin.jvm.internal.Lambda

class SsCodeMatcher(arity: Int) : Lambda<Boolean>(arity), Function1<Myss, Boolean> {
    override fun invoke(p1: Myss): Boolean {
        return p1.code == "700565"
    }
    companion object {
        val instance = SsCodeMatcher(1)
    }
}
