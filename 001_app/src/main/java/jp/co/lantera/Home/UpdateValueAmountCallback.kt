/*
 * Handles the home API result. On success, when car_wash is present, it updates the fragment's
 * car-wash card on the UI thread. On failure it shows the shared API error dialog, which either
 * finishes the activity or retries through updateValueAmount. It then removes MainActivity's wait
 * view.
 */
package jp.co.lantera.Home

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.defaultAPIError

/**
 * 残高更新レスポンスコールバック
 */
internal class UpdateValueAmountCallback(
    val fragment: HomeFragment,
    val isLogin: Boolean
): (Result<HomeAPIResponse>) -> Unit {

    /** レスポンス受信後コールバック
     * @param result homeのレスポンス
     * */
    override fun invoke(result: Result<HomeAPIResponse>) {
        if (result.isSuccess) {
            val response: HomeAPIResponse = result.getOrThrow()
            fragment.activity?.let { activity ->

                response.car_wash?.let { cardWashInfoData ->
                    activity.runOnUiThread {
                        fragment.carWashCard.setResponse(isLogin, cardWashInfoData)
                    }
                }
            }
        }
        result.exceptionOrNull()?.let {
            fragment.activity?.let { activity ->
                if (AppInfomation.error == 503) {
                    activity.defaultAPIError(
                        it
                    ) { _, _ ->
                        activity.finish()
                    }
                } else {
                    // The shared retry counter grows by one for each failure that offers a retry.
                    AppInfomation.retryCount++
                    activity.defaultAPIError(
                        it
                    ) { _, _ ->
                        fragment.updateValueAmount()
                    }
                }
                // The host must be MainActivity, or this cast throws.
                activity.runOnUiThread {
                    (activity as MainActivity).removeWaitView()
                }
            }
        }
    }
}
