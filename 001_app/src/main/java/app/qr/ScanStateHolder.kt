package app.qr

import com.google.zxing.Result

/**
 * 車検証の QR コードを読み取り順に集める入れ物 (読み取りの種類ごとに一つ)
 */
interface ScanStateHolder {
    // 読み取りの種類
    val type: ReadMode

    // 読み取ったコードを入れ、入った位置を返す (数えないコードは null)
    fun addResult(result: Result?): Int?

    // すべての部分がそろったか
    fun isComplete(): Boolean

    // そろった部分をつないだ文字列 (そろう前は null)
    fun getResult(): String?

    fun clear()

    fun classify(result: Result?): Int? = addResult(result)

    fun getData(): String? = getResult()
}
