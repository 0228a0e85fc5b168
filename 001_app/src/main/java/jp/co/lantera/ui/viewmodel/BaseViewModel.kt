/*
 * Base view model shared by the screens, holding the repository, a loading LiveData and a one-shot
 * event flow. refreshAccess and isSessionMissing raise loading while they work.
 */
package jp.co.lantera.ui.viewmodel

import app.api.UserInfoApiConfig
import app.engagement.AppPreferences
import app.engagement.SsRepository
import app.engagement.StateUpdater
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.util.AppUtils

@Instrumented
@HiltViewModel
open class BaseViewModel
    @Inject
    constructor(
        val apiAccessRepository: SsRepository,
    ) : ViewModel() {
        val loading = MutableLiveData<Boolean>()

        // With replay = 0, a new collector sees no earlier events. The extra buffer of one lets an
        // emit go ahead without suspending while a collector catches up.
        val eventChannel = MutableSharedFlow<Any>(replay = 0, extraBufferCapacity = 1)

        val events = eventChannel.asSharedFlow()

        open fun onInitialize() {
        }

        fun refreshAccess() {
            // When no tsid is stored, nothing runs and loading is left unchanged.
            if (AppPreferences.tsid == null) {
                return
            }
            loading.setValue(true)
            val liveData = MutableLiveData<Any?>()
            AppUtils.execute(UserInfoApiConfig(), StateUpdater(liveData, apiAccessRepository, 4))
            // Observing forever and then removing the observer on its first change clears loading
            // once per refresh. setValue and observeForever must run on the main thread.
            liveData.observeForever(
                object : Observer<Any?> {
                    override fun onChanged(t: Any?) {
                        liveData.removeObserver(this)
                        loading.setValue(false)
                    }
                },
            )
        }

        fun isSessionMissing(): Boolean {
            loading.setValue(true)
            val obj = apiAccessRepository.loginState.value
            if (obj == null) {
                LogInstrumentation.d(
                    javaClass.name,
                    "Missing required data. Redirecting to home screen (possible process death).",
                )
                return true
            }
            loading.setValue(false)
            return false
        }
    }
