package jp.co.lantera.ui.view.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import jp.co.lantera.R

/**
 * ホーム（HomeFragment）からのナビゲーションのアクション（Safe Args が作るものを手で書いたもの。引数はない）。
 */
class HomeFragmentDirections private constructor() {
    companion object {
        fun actionHomeFragmentToSspaySettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_sspaySettingsFragment)

        fun actionHomeFragmentToAeonEdyDebugFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_aeonEdyDebugFragment)
    }
}
