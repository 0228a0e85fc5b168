package app.pooled

/**
 * Marker type of the items that app.pool.ObjectPool.push takes.
 */
interface PoolItem
