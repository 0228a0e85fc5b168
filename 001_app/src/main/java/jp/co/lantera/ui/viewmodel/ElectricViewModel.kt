/*
 * Builds two portal page addresses that carry the session's tsid and otoken in the query, and
 * reports isDenkiMember from the cooperation statuses held in the repository's errorState.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import app.api.model.CooperationStatus
import app.engagement.AppPreferences
import app.engagement.SsRepository

class ElectricViewModel(
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository
) : BaseViewModel(apiAccessRepository) {

    /**
     * Both addresses are built once, when the view model is created, from the tsid and otoken
     * saved at that moment.
     */
    val electricInfoUrl: String =
        "https://members.portal.example/web/BCL2005.aspx?tsid=" + AppPreferences.tsid + "&ot=" + AppPreferences.otoken + "&frm=top"
    val denkiUrl: String =
        "https://members.portal.example/web/BCL1901.aspx?tsid=" + AppPreferences.tsid + "&ot=" + AppPreferences.otoken + "&frm=top&btnfrm=denki"

    val isDenkiMember: Boolean
        get() {
            val status = apiAccessRepository.errorState.value as Array<CooperationStatus>?
            if (status != null) {
                // The first entry with the matching serviceId decides: status "0" gives true and
                // anything else gives false. No match or a null array also gives false.
                for (cooperationStatus in status) {
                    if ("COSMO-DENKI" == cooperationStatus.serviceId) {
                        return "0" == cooperationStatus.status
                    }
                }
            }
            return false
        }

    // 電気のサービスの会員か（isDenkiMember）：会員なら電気の情報のページを開く
    fun isCardStatusValid(): Boolean = isDenkiMember
}
