package app.image

import M.f_2
import M.g_2
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.callbacks2.SplashDialogClickListener
import h.i
import h.j
import h.k_2
import h.x_2
import jp.co.lantera.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * kind 0 = showTakeOverDialog, kind 1 = sync of the stored app locales,
 * kind 2 = runs kind 3 on a single-thread executor, other kinds = profile write.
 */
class BackgroundTask(
    private val context: Context,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Not cancelable, so the dialog closes only through its button. The caller posts this
            // to the main looper.
            0 -> {
                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.take_over_title_text)).setMessage(context.getString(R.string.take_over_text))
                    .setPositiveButton(context.getString(R.string.take_over_close), SplashDialogClickListener(6, context))
                    .setCancelable(false).show()
            }
            1 -> {
                // The component's enabled state works as a done marker. The sync runs only while
                // the component is not enabled, and enables it afterwards.
                if (Build.VERSION.SDK_INT >= 33) {
                    val componentName = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    val enabled = context.packageManager.getComponentEnabledSetting(componentName)
                    if (enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val appLocales = if (Build.VERSION.SDK_INT >= 33) {
                            // The first delegate with a context decides which locale manager is used
                            var localeManager: Any? = null
                            for (ref in k_2.g_3) {
                                val delegate = (ref as WeakReference<*>).get() as k_2? ?: continue
                                val delegateContext = (delegate as x_2).k ?: continue
                                localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE)
                                break
                            }
                            if (localeManager != null) {
                                f_2(g_2(j.a(localeManager)))
                            } else f_2.b
                        } else k_2.c ?: f_2.b
                        // Stored locales are pushed to the system only when it reports no app
                        // locales, so a locale already set on the system side is kept.
                        if (appLocales.a.a.isEmpty()) {
                            val storedLocales = androidx.core.app.c_2.e(context)
                            val localeManager = context.getSystemService(Context.LOCALE_SERVICE)
                            if (localeManager != null) {
                                j.b(localeManager, i.a(storedLocales))
                            }
                        }
                        // DONT_KILL_APP keeps the running process alive while the component state
                        // changes.
                        context.packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    }
                }
                // Set on every path, including below API 33 and when the sync already happened
                // earlier.
                k_2.f = true
            }
            2 -> {
                // A new executor is created per call. With zero core threads and zero keep-alive,
                // its single thread ends once the queue is empty.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                    .execute(BackgroundTask(context, 3))
            }
            else -> {
                // Kind 3, queued by kind 2, lands here along with every other unlisted kind.
                v0.e_2.t(context, o.a_2(1), v0.e_2.a, false)
            }
        }
    }
}
