/*
 * Zero-argument callback whose behaviour depends on mode: modes 0, 1 and 2 do nothing, and any
 * other mode sends the HOME_POINT_SELECT event.
 */
package app.home2

import app.engagement.EventTracker

class HomeNoopCallback(private val mode: Int) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0, 1, 2 -> return
            else -> EventTracker.sendSimpleEvent("HOME_POINT_SELECT")
        }
    }

    companion object {
        /**
         * Names do not follow mode order: noOpFirst is mode 2, and only noOpFourth sends the
         * event.
         */
        @JvmField
        val noOpSecond = HomeNoopCallback(0)
        @JvmField
        val noOpThird = HomeNoopCallback(1)
        @JvmField
        val noOpFirst = HomeNoopCallback(2)
        @JvmField
        val noOpFourth = HomeNoopCallback(3)
    }
}
