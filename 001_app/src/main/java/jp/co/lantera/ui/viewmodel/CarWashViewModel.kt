/*
 * Car-wash view model that builds the car-wash top page URL on demand from stored credentials,
 * three repository LiveData values and the screen density. The LiveData references are kept and
 * only read inside buildTopUrl, so each call reflects their current values.
 */
package jp.co.lantera.ui.viewmodel

import app.api.model.BestMyss
import app.api.model.Id
import app.api.model.Login
import app.engagement.AppPreferences
import app.engagement.SsRepository
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CarWashViewModel
    @Inject
    constructor(
        private val application: Application,
        val savedStateHandle: SavedStateHandle,
        apiAccessRepository: SsRepository,
    ) : BaseViewModel(apiAccessRepository) {
        private val carWashInfo = apiAccessRepository.sortedList
        private val userInfo = apiAccessRepository.cachedShops
        private val settingsInfo = apiAccessRepository.shopDetail

        fun buildTopUrl(): String {
            val tsid = AppPreferences.tsid
            val popinfoId = AppPreferences.popinfoId
            val otoken = AppPreferences.otoken
            val value = settingsInfo.value
            // shopDetail's value must be a Login or null here, because any other type makes the
            // cast throw. The authid parameter is added only when the Login's state is "1".
            val value2 = value as Login?
            var str =
                if (value2 != null && value2.state.equals("1")) {
                    val trainDiaInfo = userInfo.value
                    // A null cachedShops value makes auth_id null, which string concatenation
                    // writes as the text null.
                    val trainDiaInfo2 = trainDiaInfo as Id?
                    val trainDiaInfo3 = trainDiaInfo2?.auth_id
                    "&authid=" + trainDiaInfo3
                } else {
                    ""
                }
            val userInfoValue = userInfo.value
            // A missing value or one of another type is sent empty for qr_code and ss_code.
            val qrCode =
                (if (userInfoValue is Id) userInfoValue else null)?.qr_code ?: ""
            val carWashInfoValue = carWashInfo.value
            val code =
                (if (carWashInfoValue is BestMyss) carWashInfoValue else null)?.code ?: ""
            // For example, density 2.625 and densityDpi 420 give
            // "&dpi=420&device_pixel_ratio=2.625".
            val displayMetrics = application.resources.displayMetrics
            val f = displayMetrics.density
            val str2 = "&dpi=" + displayMetrics.densityDpi + "&device_pixel_ratio=" + f
            val appVersionParam = AppPreferences.buildCrashReportParams()
            // Parameters are added in this order: tsid, popinfoid, otoken, the optional authid,
            // qr_code, ss_code, dpi, device_pixel_ratio, then the crash-report parameters.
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
