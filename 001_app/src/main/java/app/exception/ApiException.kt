package app.exception

/**
 * API の失敗。解析の失敗はメッセージだけ、通信中の例外は [original] に元の例外を持つ。
 */
class ApiException : Exception {
    val original: Exception?

    constructor(message: String) : super(message) {
        original = null
    }

    constructor(original: Exception) : super(original) {
        this.original = original
    }
}
