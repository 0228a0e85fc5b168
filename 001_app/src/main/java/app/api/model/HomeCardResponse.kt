package app.api.model

// b-CLE ID 連携（bcleid/link）のレスポンス。成功時の error は 0
data class HomeCardResponse(val error: Int) : ApiResponse
