/*
 * Extension helpers that turn errors and events into main-thread dialogs and send a tracking event
 * for each dialog. showError picks a message from the error type or a stored message and posts an
 * ErrorDialogRunnable. Other helpers guard against finishing activities, debounce clicks and read
 * Serializable extras across API levels.
 */
package app.image

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.exception.ApiException
import app.util.AppUtils
import jp.co.lantera.R
import jp.co.lantera.common.EnvironmentSetting
import unnamed.ENVIRONMENT
import java.io.Serializable
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun Context.showTakeOverDialog() {
    EventTracker.sendSimpleEvent("TAKEOVERDIALOG")
    // Kind 0 of BackgroundTask builds the take-over dialog. Posting it makes this safe to call
    // from any thread.
    Handler(Looper.getMainLooper()).post(BackgroundTask(this, 0))
}

/**
 * From API 33 the typed overload is used. Older levels fall back to the untyped call with an
 * unchecked cast.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> Intent.getSerializableExtraCompat(key: String, myClass: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializableExtra(key, myClass)
    else getSerializableExtra(key) as T?

@JvmField
val defaultFlag = 0

/**
 * Release builds wait 24 * 60 * 60 * 1000 = 86,400,000 ms (one day). All other environments wait 5
 * * 60 * 1000 = 300,000 ms.
 */
@JvmField
val retryIntervalMillis = if (ENVIRONMENT == EnvironmentSetting.RELEASE) 24 * 60 * 60 * 1000L else 5 * 60 * 1000L

fun Context.showError(error: Throwable, listener: DialogInterface.OnClickListener?) {
    // Unwrapped so that network causes inside an ApiException still map to their specific
    // messages.
    val cause = if (error is ApiException) error.original else error
    // The 503 case comes from the stored "error" preference, not from the throwable passed in.
    val is503 = AppPreferences.getInt("error") == 503

    val errorMessage = when (cause) {
        is UnknownHostException -> getString(R.string.no_internet_text)
        is SocketTimeoutException -> getString(R.string.slow_internet_text)
        else -> {
            val storedMessage = PreferenceManager.getDefaultSharedPreferences(AppUtils.application().applicationContext)
                .getString("errorMessage", null)
            // When the stored message differs from the default text, it is read again and shown,
            // with a missing value becoming an empty string. In that case a 503 also resets the
            // retry count to 0.
            if ((storedMessage ?: "") != getString(R.string.default_error_message)) {
                if (is503) AppPreferences.setRetryCount(0)
                PreferenceManager.getDefaultSharedPreferences(AppUtils.application().applicationContext)
                    .getString("errorMessage", null) ?: ""
            } else {
                getString(R.string.default_error_message)
            }
        }
    }

    if (is503) {
        EventTracker.sendSimpleEvent("ERROR503DIALOG")
    } else {
        EventTracker.sendSimpleEvent("ERRORDIALOG")
    }
    // The dialog is posted, so showError can be called off the main thread. is503 goes along to
    // the runnable.
    Handler(Looper.getMainLooper()).post(ErrorDialogRunnable(this, errorMessage, listener, is503))
}

fun Activity.showErrorIfActive(error: Throwable, listener: DialogInterface.OnClickListener?) {
    if (isFinishing) return
    showError(error, listener)
}

fun View.setOnSingleClickListener(onClick: (View) -> Unit) {
    // Repeat clicks are held back for 2000 ms after each click.
    setOnClickListener(SingleClickListener(this, onClick, 2000L))
}

fun Activity.showAlertDialog(
    title: String? = null,
    message: String,
    buttonTitle: String,
    listener: DialogInterface.OnClickListener? = null,
) {
    // Showing a dialog on a finishing activity is skipped.
    if (isFinishing) return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setPositiveButton(buttonTitle, listener)
        .setMessage(message)
        .setCancelable(false)
        .show()
}
