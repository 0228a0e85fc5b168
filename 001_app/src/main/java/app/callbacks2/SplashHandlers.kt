package app.callbacks2

import androidx.navigation.fragment.findNavController
import app.api.model.UserRegistrationUpdateAPIResponse
import app.image.showTakeOverDialog
import jp.co.lantera.R
import jp.co.lantera.ui.view.SplashFragment
import kotlinx.coroutines.CoroutineScope

// スプラッシュ（SplashFragment）の続き。合体した処理（app.mainthread / app.exception の ActionLambda）が作る

/**
 * 起動の確かめ（checkFirstRun）の続き：計測を始めてホームへ（initTracking）。
 */
class SplashObserver(private val fragment: SplashFragment) : (FlagHolder) -> Unit {
    override fun invoke(flags: FlagHolder) {
        fragment.initTracking()
    }
}

/**
 * メンテナンス（エラー 503）のダイアログの OK：アプリを閉じる（kind 0 起動の登録、1 利用者の情報）。
 */
class SplashFinishAction(private val fragment: SplashFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.activity?.finish()
    }
}

/**
 * 情報を引き継いだ利用者：引き継ぎ済みのダイアログを出す（completion は使わない）。
 */
class SplashSetupCoroutine(private val fragment: SplashFragment, completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.requireContext().showTakeOverDialog()
    }
}

/**
 * 起動の登録（start_app）のあと：ホームへ移る（completion は使わない）。
 */
class SplashHomeCoroutine(
    private val response: UserRegistrationUpdateAPIResponse,
    private val fragment: SplashFragment,
    completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.findNavController().navigate(R.id.homeFragment)
    }
}
