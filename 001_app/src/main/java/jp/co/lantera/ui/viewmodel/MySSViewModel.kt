/*
 * Exposes the repository's cached My SS list and best My SS under the names the screens read; it
 * keeps no state of its own.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.LiveData
import app.api.model.BestMyss
import app.api.model.Myss
import app.engagement.SsRepository

class MySSViewModel(
    apiAccessRepository: SsRepository,
)  : BaseViewModel(apiAccessRepository) {
    val bottomNotificationLink = apiAccessRepository.loadCachedSs()
    val activeWorkspace = apiAccessRepository.sortedList

    // ベストマイ SS（activeWorkspace と同じ LiveData）
    val bestMyss = apiAccessRepository.bestMyssLive
    /**
     * Reads the same repository property as bestMyss, so both names give whatever bestMyssLive
     * returns.
     */
    val liveDataMyss = apiAccessRepository.bestMyssLive

    /** 選んでいる My SS（bestMyss の別名、クーポンの画面とお知らせのタブが読む） */
    val ssStatusLive: LiveData<BestMyss?> get() = bestMyss

    /** 最近の My SS の一覧（bottomNotificationLink を Myss のリストとして読む） */
    @Suppress("UNCHECKED_CAST")
    val ssListLive get() = bottomNotificationLink as LiveData<List<Myss>?>
}
