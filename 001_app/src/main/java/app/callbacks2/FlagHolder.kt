package app.callbacks2

/**
 * スプラッシュ（SplashFragment）の起動の確かめの結果。checkFirstRun の続きにこのオブジェクトが渡される。
 */
object FlagHolder {
    // アプリを更新して起動した（FIRSTRUN が書かれている）
    var isAppUpdate = false

    // 起動の登録の更新（start_app）でマイ SS が登録済み（myssstatus が 1）
    var value = false
}
