/*
 * Helper functions for the popinfo SDK: Android version and target-SDK gates, runtime permission
 * and location-service checks, resource lookups by name, icon caching, hashing and relative time
 * labels. Every member is a static function on the companion, so calls need no instance or prior
 * setup. Icon handling is split between loadIcon, which shows a cached file or a placeholder, and
 * downloadIcon, which fills that cache; both derive the file name from toSafeFileName(url).
 * Background work goes through startPopinfoWork or startPopinfoFromIntent, which either enqueue a
 * PopinfoWorker request with the action and extras packed into Data, or start PopinfoService
 * directly.
 */
package jp.quavalor.popinfo.sdk.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.os.Build
import android.util.Base64
import android.widget.ImageView
import androidx.work.Data
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import jp.quavalor.popinfo.sdk.PopinfoService
import jp.quavalor.popinfo.sdk.PopinfoWorker
import permission.PermissionChecker
import workmanager.WorkManagerProvider
import workrequest.WorkRequestBuilder
import app.core.WorkSpec

@Instrumented
abstract class PopinfoUtils2 {
    companion object {
        @JvmStatic
        fun isPermissionCheckEnabled(): Boolean {
            return true
        }

        @JvmStatic
        fun isWorkManagerEnabled(): Boolean {
            return true
        }

        @JvmStatic
        fun isFeatureEnabled(): Boolean {
            return true
        }

        /**
         * Answers with the runtime grant state of location permissions; the accepted set depends
         * on the device's Android version, not on the app's target SDK.
         */
        @JvmStatic
        fun hasLocationPermission(context: Context): Boolean {
            if (!isPermissionCheckEnabled()) {
                return true
            }

            return if ( isAndroidSOrLater() ) {
                // On Android 12 and later, either fine or coarse location is enough: the negated
                // AND is true unless both are denied.
                !(PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            } else {
                // Below Android 12, only fine location counts, so coarse location alone gives
                // false.
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            }
        }

        @JvmStatic
        fun isLocationEnabled(context: Context): Boolean {
            if (!isPermissionCheckEnabled()) {
                return true
            }

            // A missing location service gives false; otherwise GPS or network is enough, so a
            // device with only network location turned on still passes.
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)||lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        @JvmStatic
        fun getAppIconResId(context: Context): Int {
            return context.applicationInfo.icon
        }

        /**
         * Looks at the permissions the package declares in its manifest, not at whether they have
         * been granted, and returns true as soon as background location is among them.
         */
        @JvmStatic
        fun hasBackgroundLocationPermission(context: Context): Boolean {
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                pInfo.requestedPermissions?.forEach {
                    if (it == Manifest.permission.ACCESS_BACKGROUND_LOCATION) {
                        return true;
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package lookup fails, the error is logged and control falls through to
                // false.
                PLog.e(e)
            }

            return false;
        }

        @JvmStatic
        fun hasBluetoothScanPermission(context: Context): Boolean {
            if (!isPermissionCheckEnabled()) {
                return true
            }

            // Fine location counts only when location services are also on, so this is false while
            // GPS and network are both off, whatever has been granted.
            val fineienabled =
                isLocationEnabled(context) && PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            // Device or target SDK version is less than 31.
            if (!targetsAndroidS(context)) {
                return fineienabled
            }

            // For apps targeting Android 12 and running on it, BLUETOOTH_SCAN must be granted as
            // well.
            return fineienabled && PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun hasFineLocationPermission(context: Context): Boolean {
            if (!isPermissionCheckEnabled()) {
                return true
            }

            return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun isAndroidROrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        }

        @JvmStatic
        fun isAndroidSOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        }

        @JvmStatic
        fun isAndroidTiramisuOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }

        /**
         * Null passes through unchanged; input that is not valid Base64 is logged and gives null
         * rather than throwing.
         */
        @JvmStatic
        fun decodeBase64(encoded: String?): String? {
            if (encoded == null) return encoded

            try {
                // The decoded bytes become a String using the platform default charset.
                return String(Base64.decode(encoded, Base64.DEFAULT));
            } catch (iae: IllegalArgumentException) {
                PLog.e(iae)
            }

            return null
        }

        /**
         * A bool resource named resourceName that does not exist makes getIdentifier return 0,
         * getBoolean then throws NotFoundException, and the result is false.
         */
        @JvmStatic
        fun getBooleanResource(context: Context, resourceName: String): Boolean {
            try {
                return context.resources.getBoolean(getResourceId(context, resourceName, "bool"))
            } catch (ex: Resources.NotFoundException) {
                return false
            }
        }

        /**
         * Same lookup as getBooleanResource, but a missing string gives null, which callers such
         * as formatTimeAgo must handle.
         */
        @JvmStatic
        fun getStringResource(context: Context, resourceName: String): String? {
            try {
                return context.getString(getResourceId(context, resourceName, "string"))
            } catch (ex: Resources.NotFoundException) {
                return null
            }
        }

        @JvmStatic
        @Synchronized
        fun downloadIcon(context: Context, url: String) : Boolean {
            // The name must match the one loadIcon uses, since an existing file here counts as a
            // cache hit and returns without downloading.
            val file: File = context.getFileStreamPath(toSafeFileName(url))
            if (file.exists()) {
                return true
            }

            PLog.d("Downloading icon: " + url)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val bytes = ByteArray(4096)
                var bytesRead = 0
                val u =  URL(url)
                // A content object that is not an InputStream makes the cast throw, and a null
                // makes the !! in the loop throw; both end up in the catch block.
                inputStream = u.getContent() as InputStream?
                outputStream = context.openFileOutput(toSafeFileName(url), Context.MODE_PRIVATE)
                // Copies in 4096-byte chunks until read returns -1; a 10,000-byte icon takes three
                // writes of 4096, 4096 and 1808 bytes.
                while (true) {
                    bytesRead = inputStream!!.read(bytes)
                    if ( -1 == bytesRead ) {
                        break
                    } else {
                        outputStream.write(bytes, 0, bytesRead)
                    }
                }

                return true
            } catch (e: Exception) {
                PLog.e(e)
                // Deleting the partial file keeps the exists() check above from later treating a
                // broken download as a cached icon.
                file.delete()
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e :IOException) {
                        PLog.e(e)
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch(e: IOException) {
                        PLog.e(e)
                    }
                }
            }
            return false
        }

        /**
         * Sends the action either to a PopinfoWorker enqueued through WorkManagerProvider or to
         * PopinfoService, depending on isWorkManagerEnabled.
         */
        @JvmStatic
        fun startPopinfoWork(context: Context, action: String?) {
            val inputData: Data
            if (isWorkManagerEnabled()) {
                PLog.d("start PopinfoWorker")
                val intent = Intent()
                intent.setAction(action)
                val map = HashMap<String, Any?>()
                map.put("action", action)
                inputData = Data(map)
                Data.b(inputData)
                // The input Data is attached to the builder's workSpec before build(), so the
                // built request carries the action under the key "action".
                val builder = WorkRequestBuilder(13, PopinfoWorker::class.java)
                (builder.workSpec as WorkSpec).input = inputData
                val request = builder.build()

                WorkManagerProvider.getInstance(context).enqueue(request)
            } else {
                PLog.d("start PopinfoService")
                val intent = Intent(context, PopinfoService::class.java)
                intent.setAction(action)
                // In the service path the action travels on an explicit Intent for PopinfoService.
                context.startService(intent)
            }
        }

        @JvmStatic
        fun resolveClassName(context: Context, className: String?) : String? {
            if (className == null) return null;

            // Candidates are tried in order; with package "a.b" and className "ui.Main" these are
            // "a.b.ui.Main", "a.bui.Main" and "ui.Main", and the first that loads wins.
            val expClassNames = arrayOf("${context.packageName}.$className", "${context.packageName}$className", "$className")
            for(expClassName in expClassNames) {
                try {
                    // Check whether specified class is exists.
                    Class.forName(expClassName)
                    return expClassName
                } catch (e : ClassNotFoundException ) {
                    // class not found error.
                }
            }

            PLog.e("Specified class name is not found: " + className)
            return null;
        }

        /**
         * Returns a 40-character lowercase hex string made from part of the SHA-384 digest of str
         * plus a fixed suffix; a null str is hashed as the text "null".
         */
        @JvmStatic
        fun sha384Hex(str: String?) : String?{
            try {
                // Get SHA384 instance.
                val md: MessageDigest = MessageDigest.getInstance("SHA-384")
                // Make hash
                val result = md.digest((str + "LATUMAPIC").toByteArray())

                // Make hex string by byte array.
                val resultString = StringBuilder()
                // SHA-384 yields 48 bytes, and indices 10 to 29 take 20 of them, each printed as
                // two hex digits.
                for (i in 10..29) {
                    resultString.append(String.format("%02x", result[i]))
                }

                return resultString.toString()
            } catch (e: NoSuchAlgorithmException) {
                PLog.e(e)
            }

            return null
        }

        @JvmStatic
        fun toSafeFileName(file: String): String {
            return file.replace(Regex("[:/]"), "_")
        }

        /**
         * Times under an hour ago give minutes and under twelve hours give hours; otherwise the
         * result is today, yesterday or a formatted date. A future time gives a negative diff and
         * takes the minutes branch.
         */
        @JvmStatic
        fun formatTimeAgo(context: Context, time: Long): String? {
            val now = System.currentTimeMillis()
            var diff = now - time
            // Example: a time 90 minutes ago gives a diff of 5,400,000 ms, which is past the
            // 3,600,000 limit but under 43,200,000, so hrs is 1.
            if (diff < 1000 * 60 * 60) {
                // min ago
                val mins = diff / (1000 * 60)
                val minsAgo = getStringResource(context, "popinfo_mins_ago")
                // The !! requires the popinfo_mins_ago string resource to exist, and the same
                // holds for popinfo_hrs_ago below.
                return String.format(minsAgo!!, mins)
            } else if (diff < 1000 * 60 * 60 * 12) {
                // hours ago
                val hrs = diff / (1000 * 60 * 60)
                val hrsAgo = getStringResource(context, "popinfo_hrs_ago")
                return String.format(hrsAgo!!, hrs)
            }

            // yesterday, today, date
            val nowCal = Calendar.getInstance()
            nowCal.setTime(Date(now))
            val nowYear = nowCal.get(Calendar.YEAR)
            val nowMonth = nowCal.get(Calendar.MONTH)
            val nowDay = nowCal.get(Calendar.DAY_OF_MONTH)

            val targetCal = Calendar.getInstance()
            targetCal.setTime(Date(time))
            var targetYear = targetCal.get(Calendar.YEAR)
            var targetMonth = targetCal.get(Calendar.MONTH)
            var targetDay = targetCal.get(Calendar.DAY_OF_MONTH)
            if ( targetYear == nowYear && targetMonth == nowMonth && targetDay == nowDay ) {
                return getStringResource(context, "popinfo_today")
            }

            // Moving the target forward one day and comparing it with today's year, month and day
            // detects yesterday, including across month and year boundaries.
            targetCal.add(Calendar.DAY_OF_MONTH, 1)
            targetYear = targetCal.get(Calendar.YEAR)
            targetMonth = targetCal.get(Calendar.MONTH)
            targetDay = targetCal.get(Calendar.DAY_OF_MONTH)
            if ( targetYear == nowYear && targetMonth == nowMonth && targetDay == nowDay ) {
                return getStringResource(context,"popinfo_yesterday")
            }

            // Older times are formatted with the pattern held in the popinfo_date string resource.
            return SimpleDateFormat(getStringResource(context, "popinfo_date"))
                .format(time)
        }

        @JvmStatic
        fun getResourceId(context: Context, resourceName: String, defType: String): Int {
            // Looks up by name in the app's own package and returns 0 when no such resource
            // exists, which callers treat as missing.
            return context.resources.getIdentifier(resourceName, defType,  context.packageName)
        }

        @JvmStatic
        fun getFormattedString(context: Context, resourceName: String?, vararg formatArgs: Any?): String {
            // A null resourceName throws at the !!, and a missing resource makes getString throw,
            // so callers must pass an existing string name.
            return context.getString(getResourceId(context, resourceName!!, "string"), *formatArgs)
        }

        @JvmStatic
        fun buildCacheKey(context: Context, url: String, version: Long): String? {
            // Including the version changes the key whenever the version changes, so stale cache
            // entries for the same url are not reused.
            return sha384Hex(url + version.toString() + "popinfo")
        }

        @JvmStatic
        fun loadIcon(context: Context, iconImageView: ImageView, iconUrl: String?) {
            if (iconUrl == null) {
                // If icon url is not specified, use popinfo's default icon image.
                val defaultIconId = getResourceId(context, "popinfo_default_icon", "drawable")
                // When the popinfo_default_icon drawable is absent, its id is 0 and the app's
                // launcher icon is shown instead.
                iconImageView.setImageResource(if (defaultIconId != 0) defaultIconId else getAppIconResId(context))
            } else if (iconUrl == "") {
                // If icon url is empty, don't load icon image.
                iconImageView.setImageResource(getResourceId(context, "popinfo_no_icon", "drawable"))
            } else {
                // Load icon
                val file: File = context.getFileStreamPath(toSafeFileName(iconUrl))
                // A file under the same safe name that downloadIcon writes is decoded and shown
                // right away.
                if (file.exists()) {
                    // Load icon bitmap
                    val bm = BitmapFactoryInstrumentation.decodeFile(file.path)
                    iconImageView.setImageBitmap(bm)
                } else {
                    // Download icon image and set to image view.
                    iconImageView.setImageResource(getResourceId(context, "popinfo_loading_icon", "drawable"))
                    // Until IconDownloadTask finishes, the popinfo_loading_icon placeholder set
                    // just above stays in the view.
                    AsyncTaskInstrumentation.execute(IconDownloadTask(context, iconUrl, iconImageView))
                }
            }
        }

        /**
         * Like startPopinfoWork, but carries the whole incoming intent: its action and extras go
         * into worker Data, or the intent itself is sent to PopinfoService.
         */
        @JvmStatic
        fun startPopinfoFromIntent(context: Context, intent: Intent) {
            val inputData: Data
            if (PopinfoUtils2.isWorkManagerEnabled()) {
                PLog.d("start PopinfoWorker")
                val map = HashMap<String, Any?>()
                // Store action data
                map.put("action", intent.getAction())

                // Convert extras to intent data.
                val extras = intent.extras
                // PopinfoWorker.getSimpleName picks the type each extra is read as: 1 Boolean, 2
                // Long, 3 Int, anything else String; an extra read as String that holds another
                // type yields null.
                extras?.keySet()?.forEach { key ->
                    when (PopinfoWorker.getSimpleName(key)) {
                        1 -> map.put(key, extras.getBoolean(key))
                        2 -> map.put(key, extras.getLong(key))
                        3 -> map.put(key, extras.getInt(key))
                        else -> map.put(key, extras.getString(key))
                    }
                }

                val builder = WorkRequestBuilder(13, PopinfoWorker::class.java)
                inputData = Data(map)
                Data.b(inputData)
                (builder.workSpec as WorkSpec).input = inputData
                val request = builder.build()
                WorkManagerProvider.getInstance(context).enqueue(request)
            } else {
                PLog.d("start PopinfoService")
                // The caller's intent is retargeted to PopinfoService in place, so its action and
                // extras reach the service unchanged.
                intent.setClass(context, PopinfoService::class.java)
                context.startService(intent)
            }
        }

        @JvmStatic
        fun getAppLabel(context: Context): String {
            val packageInfo = context.applicationInfo
            return context.packageManager.getApplicationLabel(packageInfo) as String
        }

        @JvmStatic
        fun getAppVersionName(context: Context) : String? {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                PLog.e(e)
            }

            // Only a failed package lookup gives "UnknownVersion"; a package without a versionName
            // still returns null.
            return "UnknownVersion"
        }

        @JvmStatic
        fun getTargetSdkVersion(context: Context): Int {
            // With no applicationInfo the version is 0, which makes every targets check below
            // false.
            return context.applicationInfo?.targetSdkVersion ?: 0
        }

        @JvmStatic
        fun targetsMarshmallow(context: Context): Boolean {
            return isPermissionCheckEnabled() && getTargetSdkVersion(context) >= Build.VERSION_CODES.M
        }

        @JvmStatic
        fun targetsAndroidR(context: Context): Boolean {
            // Both the device and the target SDK must reach R; an app targeting 29 on an Android
            // 11 device gives false.
            return isAndroidROrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.R
        }

        @JvmStatic
        fun targetsAndroidS(context: Context): Boolean {
            return isAndroidSOrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.S
        }

        @JvmStatic
        fun needsBluetoothPermission(context: Context): Boolean {
            // True only for apps targeting Android 12 on such a device, when
            // MetaDataReader.isBluetoothEnabled reports Bluetooth as turned on.
            return targetsAndroidS(context) && MetaDataReader.isBluetoothEnabled(context)
        }

        @JvmStatic
        fun targetsAndroidTiramisu(context: Context): Boolean {
            return isAndroidTiramisuOrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU
        }

        /**
         * Stores five popinfo agreement and setup flags as true in PopinfoPrefs.
         */
        @JvmStatic
        fun saveDefaultAgreements(context: Context) {
            PopinfoPrefs.putBoolean(context, "popinfo_agreement_push", true)
            PopinfoPrefs.putBoolean(context, "popinfo_agreement_location", true)
            PopinfoPrefs.putBoolean(context, "popinfo_segment_initialized", true)
            PopinfoPrefs.putBoolean(context, "popinfo_agreement_bluetooth", true)
            PopinfoPrefs.putBoolean(context, "popinfo_optin_dialog_skip", true)
        }

        @JvmStatic
        fun resetAgreements(context: Context) {
            // Turns popinfo back on and restores only the push agreement; the other flags set by
            // saveDefaultAgreements keep their current values.
            PopinfoPrefs.setEnabled(context, true)
            PopinfoPrefs.putBoolean(context, "popinfo_agreement_push", true)
        }

        @JvmStatic
        fun getFitsSystemWindowsAll(context: Context) : Boolean {
            val identifier = context.getResources().getIdentifier("popinfo_is_fits_system_windows_all_for_api35", "bool", context.getPackageName())
            // A missing bool resource means true here, unlike getBooleanResource, which gives
            // false; isStatusbarContrastEnforced follows the same rule.
            if (identifier == 0) {
                return true
            }
            return context.getResources().getBoolean(identifier)
        }

        @JvmStatic
        fun isStatusbarContrastEnforced(context: Context) : Boolean {
            val identifier = context.getResources().getIdentifier("popinfo_is_statusbar_contrast_enforced_all_for_api35", "bool", context.getPackageName())
            if (identifier == 0) {
                return true
            }
            return context.getResources().getBoolean(identifier)
        }


        @JvmStatic
        fun isPopinfoReady(context: Context): Boolean {
            // Ready when PopinfoState reports it; otherwise a manifest that declares background
            // location also counts as ready.
            val isReady = PopinfoState.getInstance().isReady()
            if (isReady) return true
            if (hasBackgroundLocationPermission(context)) return true
            return false
        }
    }
}
