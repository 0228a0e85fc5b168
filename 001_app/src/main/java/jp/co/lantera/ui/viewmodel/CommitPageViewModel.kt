/*
 * Builds the car-care top page URL once, at construction, from the stored tsid, popinfo id, otoken
 * and crash-report parameters. commitPageUrl then stays fixed for the life of the view model.
 */
package jp.co.lantera.ui.viewmodel

import app.engagement.AppPreferences
import app.engagement.SsRepository
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CommitPageViewModel
    @Inject
    constructor(
        val savedStateHandle: SavedStateHandle,
        apiAccessRepository: SsRepository,
    ) : BaseViewModel(apiAccessRepository) {
        // Assigned only in the init block below, so it is set before any caller can read it.
        val commitPageUrl: String

        init {
            val tsid = AppPreferences.tsid
            val popinfoId = AppPreferences.popinfoId
            val otoken = AppPreferences.otoken
            val appVersionParam = AppPreferences.buildCrashReportParams()
            commitPageUrl = "https://cdn-care.vehicle-portal.example/v3/carcaretop?tsid=" + tsid + "&popinfoid=" + popinfoId + "&otoken=" + otoken + appVersionParam
        }
    }
