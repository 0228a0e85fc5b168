package app.sorting

import app.api.model.Myss

/**
 * お気に入りSSの並び順。kind 1: 新しく選んだ順、2: ベストSSを先頭に、ほかは新しく選んだ順、
 * それ以外: ベストSSを先頭に（ほかは元の順）.
 */
class MyssComparator(val kind: Int) : Comparator<Myss> {
    override fun compare(a: Myss, b: Myss): Int {
        val byBest = b.isBest.compareTo(a.isBest)
        val byTime = (b.localTime ?: 0L).compareTo(a.localTime ?: 0L)
        return when (kind) {
            1 -> byTime
            2 -> if (byBest != 0) byBest else byTime
            else -> byBest
        }
    }
}
