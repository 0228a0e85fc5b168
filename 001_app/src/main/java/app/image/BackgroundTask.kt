/*
 * Runs one of several jobs chosen by the integer kind given at construction, as a Runnable that
 * callers post or execute. The dialog kind must run on a thread with a Looper, which is why
 * showTakeOverDialog posts it to the main looper. The locale kind copies locales that appcompat
 * stored itself into the platform LocaleManager once, then marks the check as done. Kind 2 does no
 * work itself: it hands a kind 3 task to a new executor, which falls into the profile-writing
 * branch.
 */
package app.image

import android.app.AlertDialog
import android.app.LocaleManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.profileinstaller.ProfileInstaller
import app.callbacks2.SplashDialogClickListener
import jp.co.lantera.R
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
            // Non-cancelable, so the positive button is the only way out of this dialog.
            0 -> {
                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.take_over_title_text)).setMessage(context.getString(R.string.take_over_text))
                    .setPositiveButton(context.getString(R.string.take_over_close), SplashDialogClickListener(6, context))
                    .setCancelable(false).show()
            }
            1 -> {
                // LocaleManager and the platform per-app locales exist only from API 33, so older
                // devices skip straight to setting the flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    val componentName = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    val enabled = context.packageManager.getComponentEnabledSetting(componentName)
                    // The component's enabled state works as a one-time marker: after the first
                    // sync enables it, later runs skip the whole copy.
                    if (enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        // The first delegate with a context decides which locale manager is used
                        val appLocales = AppCompatDelegate.getApplicationLocales()
                        // Stored locales are copied only when the platform reports none, so a
                        // locale already set there is not overwritten.
                        if (appLocales.isEmpty) {
                            // appcompat keeps its locale store package-private, so it is reached by name.
                            val storedLocales = Class.forName("androidx.appcompat.app.AppLocalesStorageHelper")
                                .getDeclaredMethod("readLocales", Context::class.java)
                                .apply { isAccessible = true }.invoke(null, context) as String
                            // getSystemService may return null, in which case nothing is copied
                            // but the component is still enabled below.
                            val localeManager = context.getSystemService(Context.LOCALE_SERVICE)
                            if (localeManager != null) {
                                (localeManager as LocaleManager).applicationLocales = LocaleList.forLanguageTags(storedLocales)
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the component state
                        // changes.
                        context.packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    }
                }
                // Runs on every SDK level and sets the private static flag directly, so appcompat
                // treats the framework sync as already done.
                AppCompatDelegate::class.java.getDeclaredField("sIsFrameworkSyncChecked")
                    .apply { isAccessible = true }.setBoolean(null, true)
            }
            2 -> {
                // Zero core threads and zero keep-alive let the single worker thread end once its
                // unbounded queue is empty.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                    .execute(BackgroundTask(context, 3))
            }
            else -> {
                // Runs synchronously on the calling thread, which for kind 3 is the executor's
                // worker.
                ProfileInstaller.writeProfile(context)
            }
        }
    }
}
