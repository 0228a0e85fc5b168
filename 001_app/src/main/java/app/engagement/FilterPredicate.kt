/*
 * Adapts several one-argument checks to java.util.function.Predicate. The id picks the check, and
 * the input is cast to the type that check takes: 0 tests a Myss with SsCodeMatcher, 1 runs
 * EvveFenCodeFunction, and 2 and above pass a String or File to New Relic's AEI classes.
 */
package app.engagement

import app.api.model.Myss
import app.home3.EvveFenCodeFunction
import com.newrelic.agent.android.aei.AEITrace
import com.newrelic.agent.android.aei.AEITraceReporter
import com.newrelic.agent.android.aei.ApplicationExitMonitor
import java.io.File
import java.util.function.Predicate

class FilterPredicate(val id: Int) : Predicate<Any?> {
    override fun test(input: Any?): Boolean {
        return when (id) {
            // SsRepository.saveRecentSs passes FilterPredicate(0) to removeIf, so entries with the
            // matched code leave the recent list.
            0 -> SsCodeMatcher.instance.invoke(input as Myss)
            1 -> EvveFenCodeFunction().invoke(input as Myss)
            2 -> AEITrace.a(input as String)
            3 -> AEITrace.c(input as String)
            4 -> AEITraceReporter.e(input as File)
            else -> ApplicationExitMonitor.b(input as File)
        }
    }
}
