/*
 * One LifecycleEventObserver with five roles chosen by what; obj and mNext hold the two objects
 * for that role. Role 0 places a fragment into a placeholder holder once state is not saved. Role
 * 1 cancels a handler callback on destroy. Role 2 forwards events to a DefaultLifecycleObserver
 * and then to an optional next observer. Role 3 runs a recreation hook on start. Any other what
 * dispatches to handler methods recorded in ClassesInfoCache. Roles 1 and 3 are built only through
 * the primary constructor.
 */
package app.home

import android.os.Handler
import android.widget.FrameLayout
import androidx.lifecycle.ClassesInfoCache
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callbacks.DelayedCallback
import app.state.DisposableHandle
import notifications.NotificationPagerAdapter

class LifecycleEventAdapter(val obj: Any?, val what: Int, val mNext: Any?) : LifecycleEventObserver {

    companion object {

        private const val NOTIFICATION_DELAY = 0
        private const val CALLBACK = 1
        private const val DEFAULT_OBSERVER = 2
        private const val SAVED_STATE = 3
        private const val REFLECTIVE = 4

        // Cached callback info for the observer's class, created on a cache miss
        private fun callbackInfoFor(observer: LifecycleObserver): ClassesInfoCache.CallbackInfo {
            val cache = ClassesInfoCache.sInstance
            val klass = observer.javaClass
            return cache.mCallbackMap[klass] ?: cache.createInfo(klass, null)
        }

    }

    /**
     * The holder goes into obj and the adapter into mNext, the reverse of the argument order.
     */
    constructor(adapter: NotificationPagerAdapter, holder: PlaceholderViewHolder) : this(holder, NOTIFICATION_DELAY, adapter)

    constructor(observer: LifecycleObserver) : this(observer, REFLECTIVE, callbackInfoFor(observer))

    constructor(observer: DefaultLifecycleObserver, next: LifecycleEventObserver?) : this(observer, DEFAULT_OBSERVER, next)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(what) {
            NOTIFICATION_DELAY -> {
                val adapter = mNext as NotificationPagerAdapter
                // While state is saved the observer stays registered and retries on the next
                // event. Otherwise it removes itself first, so placement is tried at most once,
                // and only if the holder's view is attached to a window.
                if (!adapter.fragmentManager.isStateSaved()) {
                    source.lifecycle.removeObserver(this)
                    val holder = obj as PlaceholderViewHolder
                    if ((holder.itemView as FrameLayout).isAttachedToWindow) {
                        adapter.placeFragmentInViewHolder(holder)
                    }
                }
            }
            CALLBACK -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (obj as Handler).removeCallbacks(mNext as DelayedCallback)
                    source.lifecycle.removeObserver(this)
                }
            }
            DEFAULT_OBSERVER -> {
                // The wrapped observer runs first, and then the next observer, if any, receives
                // the same event.
                when(event) {
                    Lifecycle.Event.ON_CREATE -> (obj as DefaultLifecycleObserver).onCreate(source)
                    Lifecycle.Event.ON_START -> (obj as DefaultLifecycleObserver).onStart(source)
                    Lifecycle.Event.ON_RESUME -> (obj as DefaultLifecycleObserver).onResume(source)
                    Lifecycle.Event.ON_PAUSE -> (obj as DefaultLifecycleObserver).onPause(source)
                    Lifecycle.Event.ON_STOP -> (obj as DefaultLifecycleObserver).onStop(source)
                    Lifecycle.Event.ON_DESTROY -> (obj as DefaultLifecycleObserver).onDestroy(source)
                    // ON_ANY is not expected as a delivered event, so it is rejected.
                    Lifecycle.Event.ON_ANY -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                (mNext as LifecycleEventObserver?)?.onStateChanged(source, event)
            }
            SAVED_STATE -> {
                if (event == Lifecycle.Event.ON_START) {
                    (obj as Lifecycle).removeObserver(this)
                    (mNext as DisposableHandle).runOnNextRecreation()
                }
            }
            else -> {
                val mCallbackInfos = (mNext as ClassesInfoCache.CallbackInfo).mEventToHandlers
                // Handlers for this event run first, then the ON_ANY handlers, and both receive
                // the actual event.
                ClassesInfoCache.CallbackInfo.invokeMethodsForEvent(mCallbackInfos[event], source, event, obj as LifecycleObserver)
                ClassesInfoCache.CallbackInfo.invokeMethodsForEvent(mCallbackInfos[Lifecycle.Event.ON_ANY], source, event, obj)
            }
        }
    }

}
