package jp.co.lantera.ui.viewmodel

import app.engagement.SsRepository

class AgreementViewModel(
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    /**
     * Clears the inherited loading flag, for example after isSessionMissing has left it true.
     */
    fun resetLoading() {
        loading.setValue(false)
    }
}
