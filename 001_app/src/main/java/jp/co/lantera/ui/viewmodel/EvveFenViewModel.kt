/*
 * Backs the station search and registration page. mapUrl picks the embedded map page from the
 * viewType argument and the location permission. startSearch and launchWithCallback run work in
 * viewModelScope. searchShops decides how a chosen station code is handled, based on the logged-in
 * card type. Results and signals for the screen pass through searchResults, suggestions and
 * detailResult, which reset clears together with the search fields.
 */
package jp.co.lantera.ui.viewmodel

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import app.api.model.TheCard
import app.engagement.SsRepository
import app.home3.EvveFenLoadCoroutine
import app.home3.EvveFenRefreshCoroutine
import app.home3.EvveFenResultObserver
import app.home3.EvveFenStatusObserver
import app.home3.EvveFenViewType
import app.home3.evveFenLoad
import app.util.AppUtils
import kotlinx.coroutines.launch

class EvveFenViewModel(
    private val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository
) : BaseViewModel(apiAccessRepository) {

    private var searchMode = 0
    val searchResults = MutableLiveData<Any?>()
    val suggestions = MutableLiveData<String?>()
    val detailResult = MutableLiveData<Any?>()
    private var searchCode: String = ""
    var searchKeyword: String = ""
    var ssCode: String = ""
    var ssName: String = ""

    /**
     * Computed on each read, so a permission granted later changes the address.
     */
    val mapUrl: String
        get() {
            var str = ""
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when fine location is granted;
            // otherwise the path becomes "points". For example, REFUEL without the permission
            // gives the points page with frm=refuel&once=1.
            if (ContextCompat.checkSelfPermission(
                    AppUtils.application().applicationContext,
                    "android.permission.ACCESS_FINE_LOCATION"
                ) != 0
            ) {
                str = "points"
            }
            // The when covers every EvveFenViewType. A new entry needs a branch here and in
            // EvveFenFinishViewModel.
            return when (viewType) {
                EvveFenViewType.HOME -> "https://finder.stations.example/$str?iframe&frm=home&once=1"
                EvveFenViewType.REFUEL -> "https://finder.stations.example/$str?iframe&frm=refuel&once=1"
                EvveFenViewType.SEARCH -> "https://finder.stations.example/$str?iframe&frm=search&once=1"
                EvveFenViewType.OTHER -> "https://finder.stations.example/$str?iframe&frm=other&skip=1"
                EvveFenViewType.ALLIANCE -> "https://finder.stations.example/$str?iframe&frm=mypage"
                EvveFenViewType.SHAKEN -> "https://finder.stations.example/$str?iframe&frm=shaken&btn=1&sh=1"
                EvveFenViewType.FIRST, EvveFenViewType.FINISH1 -> "https://finder.stations.example/$str?iframe&frm=first&skip=1"
                EvveFenViewType.FINISH -> "https://finder.stations.example/$str?iframe&frm=home"
                EvveFenViewType.DELETE -> "https://finder.stations.example/$str?iframe&frm=delete&skip=1"
            }
        }

    val viewType: EvveFenViewType
        get() = EvveFenViewType.entries.find { it.key == savedStateHandle.get<Any>("viewType") } ?: EvveFenViewType.HOME

    /** 仮の SS として選ぶか（引数 temporarySsFlg、無ければ 0） */
    val temporarySsFlg: Int
        get() = savedStateHandle.get<Int>("temporarySsFlg") ?: 0

    /**
     * 画面が登録の結果に進んだあと：searchResults の合図を消して、同じ合図で二度進まないようにする。
     */
    fun onNavigated() {
        searchResults.value = null
    }

    fun reset() {
        searchMode = 0
        searchCode = ""
        searchKeyword = ""
        searchResults.value = null
        suggestions.value = null
        detailResult.value = null
    }

    fun startSearch(i: Int, code: String) {
        // searchMode records the mode before the coroutine starts. Mode 1 runs the load coroutine
        // and any other value runs the refresh coroutine, both with the same code and mode.
        searchMode = i
        if (i == 1) {
            viewModelScope.launch { EvveFenLoadCoroutine(this@EvveFenViewModel, code, i)() }
        } else {
            viewModelScope.launch { EvveFenRefreshCoroutine(this@EvveFenViewModel, code, i)() }
        }
    }

    fun launchWithCallback(function: () -> Unit) {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch { evveFenLoad(this@EvveFenViewModel, function) }
    }

    /**
     * The vehicle-inspection (SHAKEN) page only picks a station: it is registered as in searchShops.
     */
    fun selectShakenSS(ssCode: String) {
        searchShops(this, ssCode)
    }

    companion object {
        fun searchShops(evveFenViewModel: EvveFenViewModel, str: String) {
            val main = evveFenViewModel.apiAccessRepository
            // A logged-in card with a non-null type is required, since the !! checks throw
            // otherwise. Only the first character of the type is read.
            val value = main.loginState.value as TheCard?
            val typeChar = value!!.type!![0]
            // Card types 1, 2, 3 and 6 fetch the station list for the code; every other type
            // checks the cached stations first.
            if (typeChar == '1' || typeChar == '2' || typeChar == '3' || typeChar == '6') {
                val apiResultLiveData = SsRepository.fetchSsList(0, 2, str, true)
                // The observer is handed a holder that refers back to itself.
                val observerRef = Ref.ObjectRef<Any?>()
                val observer = EvveFenStatusObserver(evveFenViewModel, apiResultLiveData, observerRef, str)
                observerRef.element = observer
                apiResultLiveData.observeForever(observer)
            } else {
                // A null cache counts as empty, so it takes the fetch path below.
                val list = main.loadCachedSs().value as List<Any?>? ?: emptyList()
                // With fewer than 10 cached stations, the station info for the code is fetched.
                // With 10 or more, for example an 11-entry cache, nothing is fetched and the code
                // is put in suggestions instead.
                if (MutableLiveData(list).value!!.size < 10) {
                    val apiResultLiveData2 = SsRepository.fetchSsInfo(str)
                    val observerRef = Ref.ObjectRef<Any?>()
                    val observer = EvveFenResultObserver(evveFenViewModel, apiResultLiveData2, observerRef, str)
                    observerRef.element = observer
                    apiResultLiveData2.observeForever(observer)
                    return
                }
                evveFenViewModel.suggestions.value = str
            }
        }
    }
}
