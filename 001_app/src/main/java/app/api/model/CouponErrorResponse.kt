package app.api.model

/**
 * プロフィール（ProfileApiConfig の応答）。
 */
class CouponErrorResponse : ApiResponse {
    lateinit var customer: Customer
    lateinit var the_card: TheCard
    lateinit var point: Point
    var best_myss: BestMyss? = null
    lateinit var myss: List<Myss>
}
