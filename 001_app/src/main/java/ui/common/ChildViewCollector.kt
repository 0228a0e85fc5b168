package ui.common

import android.view.View
import android.view.ViewGroup
import y5.h_2

// Yields the view itself, then every view below it
suspend fun h_2<View>.ChildViewCollector(view: View) {
    // The root comes first, even when it has no children.
    a(view)
    if (view is ViewGroup) {
        // Descent starts at the first direct child.
        b(DescendantIterator(ChildViewIterator(0, view)))
    }
}
