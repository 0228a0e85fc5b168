/*
 * Fixed-capacity LIFO stack of reusable objects: release pushes an object on top, and acquire pops
 * the most recent one or returns null when empty. Capacity defaults to 256.
 */
package app.pool

import app.pooled.PoolItem

open class ObjectPool {

    var size = 0

    val items: Array<Any?>

    constructor(maxSize: Int) {
        if (maxSize <= 0)
            throw IllegalArgumentException("The max pool size must be > 0")
        items = arrayOfNulls(maxSize)
    }

    constructor() {
        items = arrayOfNulls(256)
    }

    open fun acquire(): Any? {
        return if (size > 0) {
            val item = items[size - 1] as Any
            items[size - 1] = null
            size--
            item
        } else {
            null
        }
    }

    fun push(item: PoolItem) {
        // Unlike release, push does no duplicate check and does not report a full pool; the item
        // is silently dropped.
        if (size < items.size) {
            items[size++] = item
        }
    }

    open fun release(instance: Any): Boolean {
        // Only the occupied slots are searched, by identity
        if ((0 until size).any { items[it] === instance }) {
            throw IllegalStateException("Already in the pool!")
        }
        if (size < items.size) {
            items[size++] = instance
            return true
        }
        // When the pool is full it returns false and the caller keeps the instance.
        return false
    }

}
