/*
 * Groups the sections of one home response into an ApiResponse; nullable sections may be null, and
 * the others must be present.
 */
package app.api.model

data class HomeAPIResponse(
    val theCard: TheCard,
    val bestMyss: BestMyss?,
    val myss: ArrayList<Myss>,
    val fuelPrice: FuelPrice,
    val cooperationStatus: Array<CooperationStatus>,
    val refuelJudge: RefuelJudge?,
    val cosmoInfo: CosmoInfo?,
    val rennoRia: RennoRia?,
    val otherCoupons: Array<OtherCoupon>,
    val carwash: Carwash?
) : ApiResponse
