package app.core

import androidx.lifecycle.SavedStateHandle
import app.di.ActivityRetainedCImpl
import app.di.SingletonCImpl
import app.di.ViewModelCImpl
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder

/**
 * Builder of the view-model component (kind 1), made by ActivityComponentImpl for Hilt's view-model
 * factory: the factory sets the SavedStateHandle of each view model, and build() makes a
 * ViewModelCImpl under the singleton and activity-retained components.
 */
class ComponentState(
    private val singleton: SingletonCImpl,
    val kind: Int,
    private val activity: ActivityRetainedCImpl
) : ViewModelComponentBuilder {

    private var savedStateHandle: SavedStateHandle? = null

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder {
        savedStateHandle = handle
        return this
    }

    // ViewModelCImpl keeps no lifecycle: none of its view models asks for one.
    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

    override fun build(): ViewModelComponent {
        return ViewModelCImpl(singleton, activity, checkNotNull(savedStateHandle) { "SavedStateHandle must be set" })
    }
}
