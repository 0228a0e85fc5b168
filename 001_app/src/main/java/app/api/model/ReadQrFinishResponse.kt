package app.api.model

// QR決済の結果確認（qr_payment/resultPolling）のレスポンス。status 1 は決済完了
data class ReadQrFinishResponse(val status: Int) : ApiResponse
