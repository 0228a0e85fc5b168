package app.util

import jp.co.lantera.common.dateToString
import java.util.Date

/**
 * 画面の値の書式（動いているアプリの書式の関数で作る）。
 */
object BindingAdapters {
    // 日時を pattern（例えば "yyyy/MM/dd HH:mm:ss"）の文字列にする
    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = dateToString(date, pattern)
}
