/*
 * Gives an iterator over the direct children of a ViewGroup, and null for any other view.
 */
package ui.common

import android.view.View
import android.view.ViewGroup

object ChildViewMapper : (View) -> ChildViewIterator? {
    override fun invoke(view: View): ChildViewIterator? {
        val viewGroup = view as? ViewGroup
        return if (viewGroup != null) {
            ChildViewIterator(0, viewGroup)
        } else null
    }
}
