/*
 * One listener object serves several callback interfaces. Each entry point casts target and
 * payload to the types it expects, so an instance works only through the callback it was built
 * for, and any other use fails with ClassCastException. selector matters only in execute2 and
 * createValue, where it picks between two jobs. onItemSelected drives the footer navigation. A tap
 * on a different tab records an analytics event and then pops back to or navigates to that tab. A
 * tap on the current notification tab refreshes its list. The remaining entry points forward to
 * the objects they receive: deleting events or recording drop counts in a store, building version
 * info or traced values in a factory scope, wrapping insets, and two task callbacks.
 */
package app.ui2

import analytics.AnalyticsTracker
import android.content.Context
import android.os.Bundle
import android.os.Trace
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.D0_2
import androidx.lifecycle.i0_2
import callbacks.ViewHolder
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import ui.common.InsetsCompat
import compat.InsetsListener
import components.ResultHandler
import components.TraceableTask
import dispatch.Dispatchable
import guard.ActionListener
import jp.co.lantera.R
import jp.co.lantera.ui.view.MainActivity
import metrics.PayloadType
import navigation.NavController
import sdk.MenuItemSelectListener
import storage.EventDao
import uploader.EventStore
import versioning.EventSink

class MultiActionListener(val target: Any?, val selector: Int, val payload: Any?) :
    MenuItemSelectListener,
    Dispatchable,
    ResultHandler,
    ActionListener,
    InsetsListener,
    OnCompleteListener<Any?>,
    ViewHolder {

    /**
     * Returns true when the tap is consumed. An item id outside the five footer ids leaves handled
     * false, so the tap is reported as unhandled.
     */
    override fun onItemSelected(item: MenuItem): Boolean {
        val deepLinkPrefixes = MainActivity.deepLinkPrefixes
        val navController = (target as NavController)
        val navHost = (payload as androidx.navigation.fragment.NavHostFragment)
        val currentDestId = navController.currentDestination?.id
        val selectedId = item.itemId

        // A null current destination counts as a change of tab.
        if (currentDestId == null || currentDestId != selectedId) {
            var handled = false
            when (item.itemId) {
                (R.id.footer_nav_offvoid) -> {
                    AnalyticsTracker.trackEvent(
                        "MOVED_OSHIRASE",
                        "TAP",
                        "FooterButton"
                    )
                    // Pops everything above this tab's destination without saving state; navigates
                    // to it only when it was not on the back stack. Each footer branch does this.
                    if (!navController.popBackStack(R.id.footer_nav_offvoid, false, false)) {
                        navController.navigate(R.id.footer_nav_offvoid, null, null)
                    }
                    handled = true
                }

                (R.id.footer_nav_myssvoid) -> {
                    AnalyticsTracker.trackEvent(
                        "MOVED_SEARCHSHOP",
                        "TAP",
                        "FooterButton"
                    )
                    if (!navController.popBackStack(R.id.footer_nav_myssvoid, false, false)) {
                        val args = Bundle().also {
                            val viewType = app.home3.EvveFenViewType.HOME
                            // Only the string "3" goes into the bundle, under the key viewType.
                            it.putString("viewType", "3")
                        }
                        navController.navigate(R.id.footer_nav_myssvoid, args, null)
                    }
                    handled = true
                }

                (R.id.footer_nav_home) -> {
                    AnalyticsTracker.trackEvent(
                        "MOVED_HOME",
                        "TAP",
                        "FooterButton"
                    )
                    if (!navController.popBackStack(R.id.footer_nav_home, false, false)) {
                        navController.navigate(R.id.footer_nav_home, null, null)
                    }
                    handled = true
                }

                (R.id.footer_nav_history) -> {
                    AnalyticsTracker.trackEvent(
                        "MOVED_KYUUYURIREKI_CHANGE",
                        "TAP",
                        "FooterButton"
                    )
                    if (!navController.popBackStack(R.id.footer_nav_history, false, false)) {
                        navController.navigate(R.id.footer_nav_history, null, null)
                    }
                    handled = true
                }

                (R.id.footer_nav_mypage) -> {
                    AnalyticsTracker.trackEvent(
                        "MOVED_MYPAGE",
                        "TAP",
                        "FooterButton"
                    )
                    if (!navController.popBackStack(R.id.footer_nav_mypage, false, false)) {
                        navController.navigate(R.id.footer_nav_mypage, null, null)
                    }
                    handled = true
                }
            }
            return handled
        } else {
            // Reselecting any tab other than the notification tab is consumed without any action.
            if (item.itemId != R.id.footer_nav_offvoid) {
                return true
            }
            // Reselecting the notification tab refreshes the list shown in it
            val current = navHost.getChildFragmentManager().c.f().get(0)
            // Only a NotificationListFragment at the first position is refreshed; any other
            // fragment there leaves the tap consumed with no effect.
            if (current is jp.co.lantera.ui.view.notification.NotificationListFragment) {
                val fragment = current as jp.co.lantera.ui.view.notification.NotificationListFragment
                val viewModel = fragment.viewModel
                val callback = notifications.NotificationListCallback(fragment, 1)
                viewModel.refresh(callback)
            }
            return true
        }
    }

    /**
     * Runs the target first and then the payload.
     */
    override fun run() {
        ((target as Runnable2)).run()
        ((payload as D0_2)).run()
    }

    /**
     * Always returns null; the work is done only through its effects on the store's database.
     */
    override fun execute2(): Any? {
        when (selector) {
            3 -> {
                val store = (target as EventStore)
                val dao = store.eventDao as EventDao
                val ids = payload as Iterable<*>
                // With no ids, nothing is deleted and no statement is compiled.
                if (ids.iterator().hasNext()) {
                    // Example: ids 4 and 9 delete the events rows whose _id is either of those,
                    // with the list text produced by EventDao.toInClause.
                    val sql = "DELETE FROM events WHERE _id in " + EventDao.toInClause(ids)
                    val compiled = dao.getDatabase().compileStatement(sql)
                    compiled.execute()
                }
            }

            else -> {
                val store = (target as EventStore)
                // Every other selector reads the payload as a map from key to count. Each entry
                // becomes one recordDroppedEvent call, with the count widened to Long and the
                // INVALID_PAYLOD type.
                val dao = store.metricsDao as EventDao
                val map = payload as java.util.HashMap<String, Int>
                for (entry in map.entries) {
                    val idVal = entry.value.toLong()
                    val payloadType = PayloadType.INVALID_PAYLOD
                    val key = entry.key
                    dao.recordDroppedEvent(idVal, payloadType, key)
                }
            }
        }
        return null
    }

    override fun createValue(scope: i0_2): Any? {
        when (selector) {
            2 -> {
                val prefix = target as String
                val context = scope.a(android.content.Context::class.java) as Context
                val infoType = (payload as EventSink).kind
                // Picks the string by kind: 16 and 17 give the target and minimum SDK levels as
                // text, 18 gives a device type, and any other kind gives the installer package.
                // Example: kind 16 with targetSdkVersion 34 gives "34".
                val versionName = when (infoType) {
                    16 -> context.applicationInfo?.targetSdkVersion?.toString() ?: ""
                    17 -> context.applicationInfo?.minSdkVersion?.toString() ?: ""
                    18 -> {
                        val pm = context.packageManager
                        // Features are checked in this order and the first match wins, so a device
                        // reporting both television and watch gets "tv"; none of them gives "".
                        if (pm.hasSystemFeature("android.hardware.type.television")) "tv"
                        else if (pm.hasSystemFeature("android.hardware.type.watch")) "watch"
                        else if (pm.hasSystemFeature("android.hardware.type.automotive")) "auto"
                        else if (pm.hasSystemFeature("android.hardware.type.embedded")) "embedded"
                        else ""
                    }
                    else -> {
                        val installer = context.packageManager.getInstallerPackageName(context.packageName)
                        // A null installer name gives "" without calling
                        // FirebaseCommonRegistrar.a.
                        if (installer != null) FirebaseCommonRegistrar.a(installer) else ""
                    }
                }
                return app.libraries.LibraryVersion(prefix, versionName)
            }

            else -> {
                // Every selector other than 2 creates the value through the dependency's factory,
                // inside a trace section named by target.
                val traceName = target as String
                val dependency = payload as TraceableTask
                try {
                    android.os.Trace.beginSection(traceName)
                    return dependency.factory.createValue(scope)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun wrapInsets(insets: InsetsCompat, view: View): InsetsCompat {
        // The insets returned by DefaultInAppMessageViewWrapper.n for the target view, the
        // wrapper, the view and the incoming insets become the result.
        return DefaultInAppMessageViewWrapper.n(
            target as View,
            payload as DefaultInAppMessageViewWrapper,
            view,
            insets
        )
    }

    override fun onRemoveTask(task: Task<*>): Any? {
        val tokenStore = target as com.google.firebase.messaging.y_2
        val key = payload as String
        // The key is removed while holding the store's monitor, so other code locking the same
        // object sees the removal as one step; the task is returned unchanged.
        synchronized(tokenStore) {
            val listeners = tokenStore.b
            listeners.remove(key)
            return task
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val dispatcher = target as com.google.firebase.messaging.g_2
        val intent = payload as android.content.Intent
        // The intent is handed on whenever the task completes, since the task's result is never
        // checked.
        dispatcher.a(intent)
    }
}
