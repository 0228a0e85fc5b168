/*
 * Applies the car-wash lookup result on the UI thread. It updates the card and binds its buttons,
 * fills and shows the guide only when the card reports car wash is usable, and then picks
 * onboarding or the initial benefits dialog. Last, it may show the take-over dialog.
 */
package jp.co.lantera.Home

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainActivity

/**
 * 洗車情報取得結果
 */
internal class CarWashResponseAction(private val fragment: HomeFragment,
                                     private val carWash: HomeAPIResponse.CarWash,
                                     private val homeAPI: HomeAPIResponse):(Boolean, Boolean, String)-> Unit {
    override fun invoke(needTakeOver: Boolean, carWashFlag: Boolean, authId: String) {
        // If the fragment has no activity, none of this runs, not even the take-over dialog.
        fragment.activity?.runOnUiThread {
            fragment.carWashCard.setResponse(carWashFlag, carWash)
            // A new action is bound on each call so the buttons use this call's authId.
            fragment.carWashCard.setButtonAction(CarWashButtonAction( fragment, homeAPI, authId))
            if (fragment.carWashCard.isCarWashOK()) {
                // SSコードセット
                homeAPI.best_myss?.let {
                    fragment.carWashCard.ssCode = it.code
                    fragment.guide.ssCode = it.code
                }

                // カードNoセット
                carWash.card_no?.let {
                    fragment.guide.cardNo = it
                }

                // PinCdセット
                carWash.pin_cd?.let {
                    fragment.guide.pinCd = it
                }

                fragment.guide.show()
            } else {
                fragment.guide.hidden()
            }
            if( fragment.activity != null ) {
                // オンボーディング/ダイアログ表示
                if (carWash.onboarding_flag &&
                    (fragment.activity as MainActivity).isOnboardingShowed() == false
                ) {
                    fragment.setShowOnboarding(true)
                } else {
                    // 初回特典ダイアログを表示
                    fragment.showInitialBenefitsDialog(true)
                }
            }

            if( needTakeOver == true ) {
                // 引き継ぎダイアログを表示
                fragment.showTakeOverDialog()
            }
        }
    }
}
