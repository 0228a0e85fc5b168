package jp.co.lantera.ui.viewmodel

import H4.BestMyss
import H4.Operates
import H4.Spec
import K4.AppPreferences
import K4.SsRepository
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CarWashViewModel
    @Inject
    constructor(
        private val application: Application,
        private val savedState: SavedStateHandle,
        apiAccessRepository: SsRepository,
    ) : BaseViewModel(apiAccessRepository) {
        private val carWashInfo = apiAccessRepository.bestMyss
        private val userInfo = apiAccessRepository.userInfo
        private val settingsInfo = apiAccessRepository.shopDetail

        // The URL is rebuilt on every call, so it reflects the current repository values.
        fun buildTopUrl(): String {
            val tsid = AppPreferences.getTsid()
            val popinfoId = AppPreferences.getPopinfoId()
            val otoken = AppPreferences.getOtoken()
            val value = settingsInfo.value
            val value2 = value as Spec?
            var str =
                if (value2 != null && value2.state.equals("1")) {
                    val trainDiaInfo = userInfo.value
                    val trainDiaInfo2 = trainDiaInfo as Operates?
                    val trainDiaInfo3 = trainDiaInfo2?.authId
                    "&authid=" + trainDiaInfo3
                } else {
                    ""
                }
            val userInfoValue = userInfo.value
            // A missing value or one of another type is sent as "null" for qr_code and ss_code.
            val qrCode =
                (if (userInfoValue is Operates) userInfoValue else null)?.qrCode
            val carWashInfoValue = carWashInfo.value
            val code =
                (if (carWashInfoValue is BestMyss) carWashInfoValue else null)?.code
            val displayMetrics = application.resources.displayMetrics
            val f = displayMetrics.density
            // Example: a 440 dpi screen with density 2.75 gives
            // "&dpi=440&device_pixel_ratio=2.75".
            val str2 = "&dpi=" + displayMetrics.densityDpi + "&device_pixel_ratio=" + f
            val appVersionParam = AppPreferences.buildCrashReportParams()
            return "https://cdn-wash.vehicle-portal.example/carwash/v2/top?tsid=" +
                tsid +
                "&popinfoid=" +
                popinfoId +
                "&otoken=" +
                otoken +
                str +
                "&qr_code=" +
                qrCode +
                "&ss_code=" +
                code +
                str2 +
                appVersionParam
        }
    }
