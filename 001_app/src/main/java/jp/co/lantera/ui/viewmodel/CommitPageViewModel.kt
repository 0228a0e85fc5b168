package jp.co.lantera.ui.viewmodel

import K4.AppPreferences
import K4.SsRepository
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CommitPageViewModel
    @Inject
    constructor(
        private val savedState: SavedStateHandle,
        apiAccessRepository: SsRepository,
    ) : BaseViewModel(apiAccessRepository) {
        val commitPageUrl: String

        // The URL is built once when the view model is created. Values stored later are picked up
        // only by a new instance.
        init {
            val tsid = AppPreferences.getTsid()
            val popinfoId = AppPreferences.getPopinfoId()
            val otoken = AppPreferences.getOtoken()
            val appVersionParam = AppPreferences.buildCrashReportParams()
            commitPageUrl = "https://cdn-care.vehicle-portal.example/v3/carcaretop?tsid=" + tsid + "&popinfoid=" + popinfoId + "&otoken=" + otoken + appVersionParam
        }
    }
