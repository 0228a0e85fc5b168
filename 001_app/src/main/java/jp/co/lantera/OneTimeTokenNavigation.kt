/*
 * Picks the screen after a registration-update response: myssstatus 0 starts first start-up with
 * the MYSSSTATUSIS0 extra set true, and any other value opens main.
 */
package jp.co.lantera

import android.content.Intent
import jp.co.lantera.API.Response.UserRegistrationUpdateAPIResponse
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.common.MYSSSTATUSIS0

class OneTimeTokenNavigation(
    private val response: UserRegistrationUpdateAPIResponse,
    private val activity: SplashActivity
) : () -> Unit {
    override fun invoke() {
        navigate()
    }

    fun navigate() {
        if (response.myssstatus== 0){
            activity.startActivity(Intent(activity, FirstStartUpActivity::class.java)
                .putExtra(MYSSSTATUSIS0,true))
            // Finishing the splash screen keeps back navigation from returning to it.
            activity.finish()
        } else {
            activity.openMain()
        }
    }
}
