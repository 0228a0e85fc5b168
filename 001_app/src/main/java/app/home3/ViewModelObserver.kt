/*
 * Maps a LiveData value onto display fields of the view model it was built with. Kind 0 sets a
 * store button label, kind 1 sets fuel coupon flags and status text, and any other kind sets a
 * notification indicator.
 */
package app.home3

import androidx.lifecycle.Observer
import app.api.model.BestMyss
import app.api.model.RennoRia
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import jp.co.lantera.ui.viewmodel.MainViewModel

/**
 * Kind 0 expects a BestMyss, kind 1 a RennoRia, and any other kind an Int. viewModel must be the
 * matching subtype.
 */
class ViewModelObserver(
    val viewModel: BaseViewModel,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        if(kind==0) {
            val viewModel = viewModel as EvveFenFinishViewModel
            // A null store yields the unset-name label, and code 700565 gets a fixed label instead
            // of its name.
            viewModel.buttonLabel.postValue((o as BestMyss?)?.let {
                if (it.code == "700565") {
                    "お気に入り店舗を選択"
                } else {
                    it.name
                }
            } ?: "店舗名未設定")}
        else if(kind==1){
            val viewModel = viewModel as RennoRiaViewModel
            val rennoRia= o as RennoRia?
            viewModel.ssFlgLiveData.postValue(listOf(1,4,7).contains(rennoRia?.type))
            viewModel.refreshButtonVisible.postValue(listOf(1,2,3,4).contains(rennoRia?.type))
            // Types other than 1 read the description from the repository's fuelState, not from
            // the observed value.
            viewModel.statusMessage.postValue(
                if (rennoRia != null && rennoRia.type == 1) (viewModel.application.getString(R.string.ss_coupon_type_fuel_all))
                else (viewModel.apiAccessRepository.fuelState.value as RennoRia?)?.description
            )

        }
        else{
            var intValue=o as Int
            var viewModel = viewModel as MainViewModel
            // Uses the value setter, so this must run on the main thread. The flag is true only
            // while loading is true and the count is positive, for example 3 during loading.
            viewModel.notificationNotYetLive.value = viewModel.loading.value==true && intValue>0
        }
    }
}
