/*
 * Backs the finish screen of the station registration flow. It watches the repository's sortedList
 * for the whole life of the view model and picks the back-button text from the viewType argument.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.api.model.BestMyss
import app.engagement.SsRepository
import app.home3.EvveFenFinishJob
import app.home3.EvveFenViewType
import app.home3.ViewModelObserver

class EvveFenFinishViewModel(
    private val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository
) : BaseViewModel(apiAccessRepository) {

    val statusSource = apiAccessRepository.sortedList
    /**
     * Declared before init, so it exists when init registers it. The observeForever in init is
     * balanced only by removeObserver in onCleared.
     */
    private val statusObserver = ViewModelObserver(this, 0)
    val buttonLabel = MutableLiveData<String>()
    val buttonLabelData: LiveData<String> = buttonLabel
    val buttonText: String

    /** 登録した SS（statusSource を BestMyss として読む） */
    @Suppress("UNCHECKED_CAST")
    val searchResults get() = statusSource as LiveData<BestMyss?>

    /** プロフィールを取り直して statusSource（選んでいる SS）を新しくする（EvveFenFinishJob） */
    suspend fun starStatusJob() = EvveFenFinishJob(this)()

    init {
        statusSource.observeForever(statusObserver)
        // viewType is a getter without a backing field, so reading it in init works even though it
        // is declared below. SHAKEN gets an empty label.
        buttonText = when (viewType) {
            EvveFenViewType.HOME, EvveFenViewType.DELETE, EvveFenViewType.OTHER, EvveFenViewType.FINISH1 -> "トップに戻る"
            EvveFenViewType.REFUEL -> "給油に戻る"
            EvveFenViewType.SEARCH -> "店舗を探すに戻る"
            EvveFenViewType.SHAKEN -> ""
            EvveFenViewType.ALLIANCE -> "マイページに戻る"
            EvveFenViewType.FINISH -> "トップに戻る"
            EvveFenViewType.FIRST -> "会員登録に進む"
        }
    }

    override fun onCleared() {
        statusSource.removeObserver(statusObserver)
    }

    val viewType: EvveFenViewType
        get() = EvveFenViewType.entries.find { it.key == savedStateHandle.get<Any>("viewType") } ?: EvveFenViewType.HOME
}
