package app.api.model

import java.io.Serializable

// APIレスポンスの共通型
interface ApiResponse : Serializable
