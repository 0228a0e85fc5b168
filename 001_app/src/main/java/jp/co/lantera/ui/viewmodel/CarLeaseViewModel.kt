/*
 * Car-lease view model that builds its two lease URLs once, at construction, from the stored tsid,
 * popinfo id and otoken. It decides whether the user has a car lease from the repository's
 * cooperation statuses.
 */
package jp.co.lantera.ui.viewmodel

import app.api.model.CooperationStatus
import app.engagement.AppPreferences
import app.engagement.SsRepository
import android.os.Build
import jp.co.lantera.common.AppInfomation
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CarLeaseViewModel
    @Inject
    constructor(
        val savedState: SavedStateHandle,
        apiAccessRepository: SsRepository,
    ) : BaseViewModel(apiAccessRepository) {
        val leaseTopUrl: String
        val leaseWebUrl: String

        // Scans errorState's value, which must be an Array<CooperationStatus> when present, and
        // takes the first entry with the car-lease service id. Only status "0" gives true; a null
        // value, no matching entry or any other status gives false.
        fun hasMyCarLease(): Boolean {
            val errorState = apiAccessRepository.errorState
            val value = errorState.value
            var status: CooperationStatus? = null
            if (value != null) {
                for (organisationItem in value as Array<CooperationStatus>) {
                    if (organisationItem.serviceId == "COSMO-MYCARLEASE") {
                        status = organisationItem
                        break
                    }
                }
            }
            if (status == null) {
                return false
            }
            if (status.status == "0") {
                return true
            }
            return false
        }

        // カーリースのページに付けるヘッダ（動いているアプリが Web のページに付けるものと同じ）
        fun leaseWebHeader(): Map<String, String> =
            mapOf("X-CLS-App-Version" to "8.0.1/${AppInfomation.systemName}/${Build.VERSION.RELEASE}")

        // Preferences are read only here, so later changes to tsid or otoken do not reach these
        // URLs until a new view model is created. A null preference is concatenated as the text
        // null.
        init {
            val tsid = AppPreferences.tsid
            val popinfoId = AppPreferences.popinfoId
            val otoken = AppPreferences.otoken
            val appVersionParam = AppPreferences.buildCrashReportParams()
            leaseTopUrl =
                "https://cdn-care.vehicle-portal.example/v3/leasetop?tsid=" +
                tsid +
                "&popinfoid=" +
                popinfoId +
                "&otoken=" +
                otoken +
                appVersionParam
            leaseWebUrl = "https://cards.member-portal.example/web/BCL1901.aspx?tsid=" + AppPreferences.tsid + "&ot=" + AppPreferences.otoken + "&frm=top&btnfrm=lease"
        }
    }
