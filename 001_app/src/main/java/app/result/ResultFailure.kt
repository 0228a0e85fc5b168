package app.result

import java.io.Serializable

// 失敗した結果の値
class ResultFailure(@JvmField val exception: Throwable) : Serializable
