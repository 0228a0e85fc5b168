package app.api.model

data class UserInfoAPIResponse(
    var id: Id,
    var the_card: TheCard,
    var login: Login,
    var takeOver: TakeOver,
    var qrPay: QRPay
) : ApiResponse {
    private companion object {
        private const val MODE_USER_TAKINGOVER = "1"
    }

    /**
     * ユーザー引き継ぎするか否か。
     * @return ユーザー引き継ぎするか否か
     */
    fun isTakeOver(): Boolean {
        // Only the exact string "1" counts; any other state, including empty, gives false.
        return takeOver.state == MODE_USER_TAKINGOVER
    }
}
