/*
 * Agreement screen view model that only manages the inherited loading flag. resetLoading clears
 * it, and cachedStatus and checkFirstBootFanShip are aliases for that flag and that reset.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.engagement.SsRepository

class AgreementViewModel(
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    fun resetLoading() {
        loading.setValue(false)
    }

    // 登録の通信をしているあいだ（待つ表示）：loading と同じ LiveData
    val cachedStatus: MutableLiveData<Boolean> = loading

    // 初回起動の Popinfo（FanShip）の登録を確かめ終えた：待つ表示を消す
    fun checkFirstBootFanShip() = resetLoading()
}
