package jp.co.lantera.ui.viewmodel

import app.engagement.SsRepository

class MySSViewModel(
    apiAccessRepository: SsRepository,
)  : BaseViewModel(apiAccessRepository) {
    /**
     * Both values are repository LiveData shared with other screens; getMySsList is called once,
     * at construction.
     */
    val bottomNotificationLink = apiAccessRepository.loadCachedSs()
    val activeWorkspace = apiAccessRepository.sortedList
    // ベストマイ SS（activeWorkspace と同じ LiveData）
    val bestMyss = apiAccessRepository.bestMyssLive
    val liveDataMyss = apiAccessRepository.bestMyssLive
}
