/*
 * Extension helpers for Activity, Fragment and Bitmap: alert dialogs that tapping outside cannot
 * close, an API error dialog, screen size, in-place reload, cropping and fine-location permission
 * checks, plus the coupon countdown length. The named dialog helpers post to the UI thread with
 * runOnUiThread, and each one goes through simpleDialog or simpleDialogWithTwoButton, which skip
 * showing when the activity is finishing. The RELEASE check on ENVIRONMENT sets both the countdown
 * text in showConfirmFirstCouponDialog and couponTime, so the two stay in step.
 */
package jp.co.lantera.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import jp.co.lantera.API.APIAccess
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import unnamed.ENVIRONMENT

fun Activity.simpleDialog(title: String? = null, message: String, buttonTitle: String = "OK", clickListener: DialogInterface.OnClickListener? = null) {

    // A finishing activity gets no dialog, so the click listener is never called in that case.
    if (isFinishing) return

    AlertDialog.Builder(this)
        .setTitle(title)
        .setPositiveButton(buttonTitle, clickListener)
        .setMessage(message)
        .setCancelable(false) // タップで閉じないようにする
        .show()
}

fun Activity.simpleDialogWithTwoButton(title: String? = null, message: String, buttonPositiveTitle: String = "OK", buttonNegativeTitle: String = "キャンセル", clickPositive: DialogInterface.OnClickListener? = null, clickNegative: DialogInterface.OnClickListener? = null) {

    if (isFinishing) return

    AlertDialog.Builder(this)
        .setTitle(title)
        .setPositiveButton(buttonPositiveTitle, clickPositive)
        .setNegativeButton(buttonNegativeTitle, clickNegative)
        .setMessage(message)
        .setCancelable(false) // タップで閉じないようにする
        .show()
}

/**
 * Can be called from a background thread because the dialog is posted through runOnUiThread;
 * tapping OK finishes the activity.
 */
fun Activity.showTsidIsNullDialog() {

    runOnUiThread {

        this?.also { activity ->

            activity.simpleDialog(null, activity.getString(R.string.message_tsid_is_null), "OK", DialogInterface.OnClickListener { _, _ ->

                activity.finish()
            })
        }
    }
}

fun Activity.showSSSelectDialog(buttonTapped: () -> Unit) {

    runOnUiThread {

        this?.also { activity ->

            activity.simpleDialog(null, activity.getString(R.string.text_ss_select_dialog_message), "OK", DialogInterface.OnClickListener { _, _ ->

                buttonTapped()
            })
        }
    }
}


fun Activity.showActivityNotFoundDialog() {

    runOnUiThread {

        this?.also { activity ->

            activity.simpleDialog(null, activity.getString(R.string.text_activity_not_found_message), "OK", DialogInterface.OnClickListener { _, _ ->

                activity.finish()
            })
        }
    }
}

fun Activity.showActivityDisableDialog(message: String) {

    runOnUiThread {

        this?.also { activity ->

            activity.simpleDialog(null, message, "OK", DialogInterface.OnClickListener { _, _ ->

                activity.finish()
            })
        }
    }
}

/**
 * The text says 24 hours in RELEASE and 5 minutes otherwise, matching couponTime. next runs only
 * from the negative button, labelled はい, while the positive 戻る button just closes the dialog.
 */
fun Activity.showConfirmFirstCouponDialog(next: () -> Unit) {

    val message = (if (ENVIRONMENT == EnvironmentSetting.RELEASE) ("24時間") else ("5分間")) + "のカウントダウンを開始します。"

    runOnUiThread {

        this?.also { activity ->

            activity.simpleDialogWithTwoButton(null, message, "戻る", "はい", DialogInterface.OnClickListener { dialogInterface, i -> }, DialogInterface.OnClickListener { dialogInterface, i ->

                next()
            })
        }
    }
}

fun Activity.getScreenSize(): Point {
    val screenSize = Point()
    // getRealSize includes the system bars, so the point is the whole display in pixels, not only
    // the area left to the app.
    val display = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    display.getRealSize(screenSize)
    return screenSize
}

fun Activity.defaultAPIError(e: Throwable, listener: DialogInterface.OnClickListener?) {

    var error: Throwable = e

    // API failures can arrive wrapped, and unwrapping lets the network exception checks below see
    // the real type.
    if(e is APIAccess.WrapperException) {
        error = e.originException
    }

    var message = "エラーが発生しました。" //初期化

    if (error is UnknownHostException) {

        message = "電波状況の良い場所で再度お試し下さい。"

    } else if (error is SocketTimeoutException) {

        message = "サーバーが繋がりにくくなっております。お手数をおかけしますが、お時間をあけてから再度アクセスをお願いいたします。"

    } else if (AppInfomation.errorMessage != "エラーが発生しました。"){

        if(AppInfomation.error == 503) {
            AppInfomation.retryCount = 0
        }

        message = AppInfomation.errorMessage!!
    }

    if (isFinishing) return

    runOnUiThread {
        AlertDialog.Builder(this)
            .setTitle("エラー")
            .setPositiveButton("はい", listener)
            .setMessage(message)
            .setCancelable(false) // タップで閉じないようにする
            .show()
    }
}

/**
 *
 * Activity画面のリロード
 */
fun Activity.reload(){
    // Reusing the current intent gives the restarted activity the same extras. The no-animation
    // flag and overridePendingTransition(0, 0) around finish and startActivity keep the swap from
    // animating.
    val intent = intent
    overridePendingTransition(0, 0)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    finish()

    overridePendingTransition(0, 0)
    startActivity(intent)
}

/**
 *
 * Bitmapトリミング
 */
fun Bitmap.getTrimingBitmap(startX: Int, startY: Int, width: Int, height: Int): Bitmap{

   // Bitmap.createBitmap throws IllegalArgumentException when the rectangle leaves the bitmap,
   // e.g. startX 50 with width 100 on a 120-pixel-wide bitmap.
   return Bitmap.createBitmap(this, startX,startY,width,height)
}

/**
 * This is the default request code for both requestLocationPermission overloads, and the result
 * comes back in onRequestPermissionsResult with this code.
 */
val LOCATION_REQUEST_PERMISSION = 50001

fun Fragment.isLocationPermissionGranted(): Boolean {
    // The application context is used, not the fragment's, so the check does not depend on the
    // fragment being attached.
    return ContextCompat.checkSelfPermission(MainApplication.shared.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

fun Fragment.requestLocationPermission(requestCode: Int = LOCATION_REQUEST_PERMISSION) {
    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
}

fun Activity.isLocationPermissionGranted(): Boolean {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

fun Activity.requestLocationPermission(requestCode: Int = LOCATION_REQUEST_PERMISSION) {
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
}

// クーポンのカウントダウン時間(ミリ秒)
val couponTime: Int = if (ENVIRONMENT == EnvironmentSetting.RELEASE) (1000 * 60 * 60 * 24) else (1000 * 60 * 5)
