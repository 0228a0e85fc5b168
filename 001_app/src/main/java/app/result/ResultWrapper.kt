package app.result

/**
 * API の結果。value は成功なら T のレスポンス、失敗なら [ResultFailure]。
 */
class ResultWrapper<out T>(value: T) {
    val value: Any? = value

    companion object {
        // 失敗ならその例外、成功なら null
        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? = (value as? ResultFailure)?.exception
    }
}
