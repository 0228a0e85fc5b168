package jp.co.lantera.ui.viewmodel

import repository.ApiAccessRepository

class MySSViewModel(
    apiAccessRepository: ApiAccessRepository,
)  : BaseViewModel(apiAccessRepository) {
    /**
     * Both values are repository LiveData shared with other screens; getMySsList is called once,
     * at construction.
     */
    val bottomNotificationLink = apiAccessRepository.getMySsList()
    val activeWorkspace = apiAccessRepository.currentSs
}
