/*
 * Shares the best My SS LiveData with the screens and keeps notificationNotYetLive in step with
 * the unread count through an observer registered with observeForever in init and removed in
 * onCleared.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.home3.ViewModelObserver
import app.engagement.MessageRepository
import app.engagement.SsRepository

class MainViewModel(
    val notificationRepository: MessageRepository,
    val accessRepository: SsRepository,
) : BaseViewModel(accessRepository) {
    val notificationNotYetLive = MutableLiveData(false)
    val bottomNavVisibilityByLongPressed = MutableLiveData(false)
    // ベストマイ SS（画面が共有する）
    val bestMyss = accessRepository.bestMyssLive

    /**
     * A single stored instance, so onCleared can remove exactly the observer that init added.
     */
    val notificationNotYetObserver = ViewModelObserver(this, 2)

    init {
        notificationRepository.unreadCountLive.observeForever(notificationNotYetObserver)
    }

    override fun onCleared() {
        notificationRepository.unreadCountLive.removeObserver(notificationNotYetObserver)
    }
}
