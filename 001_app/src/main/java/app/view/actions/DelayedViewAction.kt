package app.view.actions

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Posted to run later. An action of 0 shows the keyboard, 1 re-enables the view, and any other
 * value requests focus for the view.
 */
class DelayedViewAction(val view: View, val action: Int) : Runnable {

    companion object {

        private const val SHOW_SOFT_INPUT = 0
        private const val ENABLE = 1

    }

    override fun run() {
        when(action) {
            ENABLE -> view.isEnabled = true
            SHOW_SOFT_INPUT -> view.context.getSystemService(InputMethodManager::class.java)!!.showSoftInput(view,
                InputMethodManager.SHOW_IMPLICIT)
            else -> view.requestFocus()
        }
    }

}
