/*
 * Provides one iterator type over four sources; kind chooses the cast and index holds the next
 * position. Only kind 0 can remove.
 */
package ui.common

import android.view.ViewGroup
import androidx.collection.ArraySet
import java.util.NoSuchElementException

// kind 0 walks the children of a ViewGroup, 1 a read-only list, 2 an array, any other an indexed collection
class ChildViewIterator(
    val kind: Int,
    val source: Any,
) : MutableIterator<Any?> {

    constructor(source: Array<out Any?>) : this(2, source)

    var index: Int = 0

    override fun hasNext(): Boolean = when (kind) {
        0 -> index < (source as ViewGroup).childCount
        1 -> index < (source as AbstractList<*>).size
        2 -> index < (source as Array<*>).size
        else -> index < (source as ArraySet<*>).size
    }

    override fun next(): Any? = when (kind) {
        0 -> (source as ViewGroup).getChildAt(index++) ?: throw IndexOutOfBoundsException()
        1 -> {
            if (!hasNext()) throw NoSuchElementException()
            (source as AbstractList<*>)[index++]
        }
        2 -> try {
            (source as Array<*>)[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ ran before the access failed, so it is stepped back: on a 3-element array
            // index stays 3, and later calls fail the same way.
            index--
            throw NoSuchElementException(e.message)
        }
        else -> (source as ArraySet<*>).valueAt(index++)
    }

    override fun remove() {
        when (kind) {
            // After next() returned child 2, index is 3; removal deletes child 2 and sets index to
            // 2, where the following child now sits.
            0 -> (source as ViewGroup).removeViewAt(--index)
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
