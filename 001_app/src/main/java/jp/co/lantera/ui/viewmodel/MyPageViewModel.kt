/*
 * Backs the my page screen. loadMyPage runs the profile request and hands the result to a one-shot
 * observer. userState groups the repository's ID, card and QR pay LiveData into one object.
 * myPage, openPressureReport and myPageStateLive are one LiveData under three names, and
 * clearBestSs resets both the stored and the in-memory best My SS.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.api.ProfileApiConfig
import app.engagement.AppPreferences
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.util.AppUtils
import callbacks.ApiResultObserver
import kotlin.jvm.internal.Ref
import weburl.UrlBuilder

class MyPageViewModel(
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    val myPage = MutableLiveData<Any?>()
    /**
     * An alias, not a copy: a write through any of the three names reaches all their observers.
     */
    val openPressureReport: MutableLiveData<Any?> = myPage
    // マイページの状態（プロフィールの結果）：画面が見る名前
    val myPageStateLive: MutableLiveData<Any?> = myPage

    // 利用者の情報（リポジトリの ID、カード、QR 決済の LiveData）
    val userState = UserState(apiAccessRepository.cachedShops, apiAccessRepository.loginState, apiAccessRepository.shopInfo)

    class UserState(
        val idData: MutableLiveData<Any?>,
        val theCardData: MutableLiveData<Any?>,
        val qrPayData: MutableLiveData<Any?>,
    )

    // カードサイトのページの URL（例えば ("BCL0201.aspx", "mypagemark2")）
    fun buildUrl(page: String, frm: String): String = UrlBuilder.buildTheCardUrl(page, frm)

    // 登録を消したので、マイ SS（ベストマイ SS）を消す
    fun clearBestSs() {
        // Clears the stored set first and then nulls sortedList so observers see no selection;
        // setting value must happen on the main thread.
        AppPreferences.setBestMyss(emptySet())
        apiAccessRepository.sortedList.value = null
    }

    fun loadMyPage() {
        loading.value = true
        val liveData = MutableLiveData<Any?>()
        AppUtils.execute(ProfileApiConfig(1), ResultForwarder(4, liveData))
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        // Each load gets its own LiveData, so repeated calls do not mix their results.
        val observer = ApiResultObserver(this, liveData, observerRef, 5)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
