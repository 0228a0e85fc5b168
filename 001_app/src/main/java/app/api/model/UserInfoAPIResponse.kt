package app.api.model

data class UserInfoAPIResponse(
    var id: Id? = null,
    var theCard: TheCard? = null,
    var login: Login? = null,
    var takeOver: TakeOver? = null,
    var qrPay: QRPay? = null
) : ApiResponse {
    private companion object {
        private const val MODE_USER_TAKINGOVER = "1"
    }

    /**
     * ユーザー引き継ぎするか否か。
     * @return ユーザー引き継ぎするか否か
     */
    fun isTakeOver(): Boolean {
        // Only the exact string "1" counts; any other state, including empty or none, gives false.
        return takeOver?.state == MODE_USER_TAKINGOVER
    }
}
