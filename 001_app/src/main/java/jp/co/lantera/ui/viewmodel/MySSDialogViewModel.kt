package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.model.Myss
import app.engagement.SsRepository
import app.home3.SwitchingObserver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow

class MySSDialogViewModel(
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    val result = MutableLiveData<Any?>()

    // ダイアログに並べる店舗（fetchData で入る）
    val storeData = MutableStateFlow<List<Myss>>(emptyList())

    /**
     * 店舗一覧を読み直す：最近の My SS（loadCachedSs）を storeData に入れる。
     */
    @Suppress("UNCHECKED_CAST")
    fun fetchData() {
        storeData.value = apiAccessRepository.loadCachedSs().value as List<Myss>? ?: emptyList()
    }

    /** 選んだ店舗を My SS に登録する（登録できたコードは result に入る） */
    fun registerSsCode(ssCode: String) = loadSs(ssCode)

    fun loadSs(ssCode: String) {
        // The same ssCode goes to the fetch and to the observer, which receives the result in mode
        // 3.
        loading.value = true
        val liveData = SsRepository.fetchSsList(1, 1, ssCode, false)
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = SwitchingObserver(this, liveData, observerRef, ssCode, 3)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
