/*
 * Holds app-wide session state in one singleton. Some fields live only in memory, while many
 * properties read and write the app's default SharedPreferences on every access, so their values
 * survive process restarts. Each persisted getter reads through getValue, getIntValue or
 * getBooleanValue, and each setter writes through setValue before updating its backing field. All
 * of these reach storage through MainApplication.shared, so it must be available before the first
 * access. Helper functions handle retry counting, error text and the pending deep link, which
 * checkShowMyPageMode and clearDeeplink update from flags that other code sets.
 */
package jp.co.lantera.common

import android.content.Context
import android.os.Build

import androidx.preference.PreferenceManager

import com.braze.Braze

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.RootFragment
import jp.quavalor.popinfo.sdk.Popinfo

object AppInfomation {
    val systemName: String = "Android"
    val webViewDirection: String = "/v2"

    var authId: String = ""

    var homeAPIResponse: HomeAPIResponse? = null
    var userInfoAPIResponse: UserInfoAPIResponse? = null

    var isShowMyPage: Boolean = false
    var isShowNotificationForBraze: Boolean = false
    var webPageUrlForBraze: String? = null
    var mailForBraze: String? = null
    var jpPopinfoCouponUrl: String = ""
    var isAppLaunched: Boolean = false
    var isMyPageLaunched: Boolean = false
    var isHistoryLaunched: Boolean = false

    /**
     * The getter reads storage on every call and returns null when nothing is saved; assigning
     * null stores null through putString, which removes the key.
     */
    var tsid: String? = null
        get() = this.getValue(TSIDPreferenceKey)
        set(value) {
            this.setValue(TSIDPreferenceKey, value)
            field = value
        }

    var oneTimeToken: String? = null
        get() = this.getValue(OneTimeTokenPreferenceKey)
        set(value) {
            this.setValue(OneTimeTokenPreferenceKey, value)
            field = value
        }

    /**
     * The getter ignores assigned values and asks the Popinfo SDK for its ID, giving "" when the
     * SDK returns null. The setter calls Braze changeUser only while the stored ChangeUserFlagKey
     * integer reads 0, which is its value when unset, and then stores 1. This means the Braze user
     * is switched at most once until the preferences are cleared.
     */
    var popinfoID: String = ""
        get() {
            val service = Popinfo.getPopinfoId(MainApplication.shared.applicationContext)
            return service ?: ""
        }
        set(value) {
            if (this.getIntValue(ChangeUserFlagKey) == 0) {
                Braze.getInstance(MainApplication.shared.applicationContext)
                    .changeUser(value)
                this.setValue(ChangeUserFlagKey, 1)
            }
            field = value
        }

    var bestMySSCd: String? = ""
        get() = this.getValue(BestMySSCdKey)
        set(value) {
            this.setValue(BestMySSCdKey, value)
            field = value
        }

    /**
     * Reads false when the key has never been stored.
     */
    var registCarInspectionCertificate: Boolean = false
        get() = this.getBooleanValue(RegistCarInspectionCertificatePreferenceKey)
        set(value) {
            this.setValue(RegistCarInspectionCertificatePreferenceKey, value)
            field = value
        }

    /**
     * Stored as the enum constant's name. When nothing is stored, the getter falls back to the
     * in-memory field, which starts as None. valueOf throws IllegalArgumentException if the stored
     * text matches no constant.
     */
    var deeplink: deeplinkElement = deeplinkElement.None
        get() {
            val value = this.getValue(DeeplinkPreferenceKey)
            return value?.let { element ->
                deeplinkElement.valueOf(element)
            } ?: run {
                field
            }
        }
        set(value) {
            this.setValue(DeeplinkPreferenceKey, value.name)
            field = value
        }

    /**
     * Uses the same name-based storage as deeplink, but its fallback starts as CarCare rather than
     * None.
     */
    var loadCarCare: loadCarCareElement = loadCarCareElement.CarCare
        get() {
            val value = this.getValue(LoadCarCarePreferenceKey)
            return value?.let { element ->
                loadCarCareElement.valueOf(element)
            } ?: run {
                field
            }
        }
        set(value) {
            this.setValue(LoadCarCarePreferenceKey, value.name)
            field = value
        }

    var isDebugMode: Boolean = false
        get() = this.getBooleanValue(IsDebugModePreferenceKey)
        set(value) {
            this.setValue(IsDebugModePreferenceKey, value)
            field = value
        }

    /**
     * checkRetryAPI compares callers' API names against this stored value; an absent value reads
     * as "".
     */
    var retryAPI: String = ""
        get() {
            val value = this.getValue(RetryAPIPreferenceKey)
            return value ?: ""
        }
        set(value) {
            this.setValue(RetryAPIPreferenceKey, value)
            field = value
        }

    /**
     * Reads 0 when the key has never been stored.
     */
    var retryCount: Int = 0
        get() = this.getIntValue(RetryCountPreferenceKey)
        set(value) {
            this.setValue(RetryCountPreferenceKey, value)
            field = value
        }

    var error: Int = 0
        get() = this.getIntValue(ErrorPreferenceKey)
        set(value) {
            this.setValue(ErrorPreferenceKey, value)
            field = value
        }

    /**
     * Until something is stored, the getter yields "" rather than the initial literal;
     * resetErrorMessage writes that literal into storage.
     */
    var errorMessage: String = "エラーが発生しました。"
        get() {
            val value = this.getValue(ErrorMessagePreferenceKey)
            return value ?: ""
        }
        set(value) {
            this.setValue(ErrorMessagePreferenceKey, value)
            field = value
        }

    var isFirstExeisUpdate: Boolean = false
        get() = this.getBooleanValue(IsFirstExeisUpdatePreferenceKey)
        set(value) {
            this.setValue(IsFirstExeisUpdatePreferenceKey, value)
            field = value
        }

    var mainActivity: MainActivity? = null
    /**
     * Assigning null stores a null name, which removes the key, so the getter then falls back to
     * the backing field that was just set to null.
     */
    var rootFragmentType: RootFragment.FirstFragment? = null
        get() {
            val value = this.getValue(RootFragmentTypePreferenceKey)
            return value?.let { element ->
                RootFragment.FirstFragment.valueOf(element)
            } ?: run {
                field
            }
        }
        set(value) {
            this.setValue(RootFragmentTypePreferenceKey, value?.name)
            field = value
        }

    var firstUrl: String? = null
        get() = this.getValue(FirstUrlPreferenceKey)
        set(value) {
            this.setValue(FirstUrlPreferenceKey, value)
            field = value
        }

    var isNotificationDetailFinish: Boolean = false
    var isRegistSelectBack: Boolean = false

    /**
     * Reads 0 when the key has never been stored.
     */
    var firstCouponCountDownFlag: Int = 0
        get() = this.getIntValue(FirstCouponCountDownFlagKey)
        set(value) {
            this.setValue(FirstCouponCountDownFlagKey, value)
            field = value
        }

    /**
     * Constants are persisted by name, so renaming one makes stored values unreadable by valueOf;
     * None means no deep link is pending.
     */
    enum class deeplinkElement {
        None,
        CarCare,
        CarLease,
        CarInspection,
        CarInspectionEstimate,
        CarInspectionCertificate,
        CustomerInformation,
        Openurl,
        CarWash,
        OtherCoupon,
        Point,
        JpPopinfoCoupon,
        TheCard,
        Opass,
        QRRule,
        MyPage,
        MyPageMark2,
    }

    /**
     * A separate type from deeplinkElement, so the two cannot be used in each other's place even
     * where their names match.
     */
    enum class loadCarCareElement {
        None,
        CarCare,
        CarLease,
        CarInspection,
        CarInspectionEstimate,
        CarInspectionCertificate,
        CustomerInformation,
        Openurl,
    }

    /**
     * Writes the same key a second time through the given context's default preferences, after the
     * property setter has already written it through the application context.
     */
    fun setTsid(context: Context, tsid: String?) {
        AppInfomation.tsid = tsid
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(TSIDPreferenceKey, tsid)
            .apply()
    }

    /**
     * Resets the stored count to 0 whenever the name differs from retryAPI. For example, with
     * retryAPI "home" and a call for "user", the count becomes 0, while another call for "home"
     * keeps it. This method never updates retryAPI itself.
     */
    fun checkRetryAPI(callAPIName: String) {
        if (AppInfomation.retryAPI.compareTo(callAPIName) != 0) {
            AppInfomation.retryCount = 0
        }
    }

    /**
     * The comparison avoids a write when the text already matches; because an unset message reads
     * as "", the first call always writes.
     */
    fun resetErrorMessage() {
        if (AppInfomation.errorMessage != "エラーが発生しました。") {
            AppInfomation.errorMessage = "エラーが発生しました。"
        }
    }

    /**
     * Chooses the putter by runtime type. String and null go to putString, where null removes the
     * key. Boolean and Int use their own putters, and any other type writes nothing. apply updates
     * the in-memory copy at once, so reads in the same process see the new value before the disk
     * write finishes.
     */
    private fun <T> setValue(key: String, value: T?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            MainApplication.shared.applicationContext
        )
        val isString = value is String
        if (isString) {
            preferences.edit().putString(key, value as String).apply()
        } else {
            if (value == null || isString) {
                preferences.edit().putString(key, value as String?).apply()
            } else if (value is Boolean) {
                preferences.edit().putBoolean(key, value as Boolean).apply()
            } else if (value is Int) {
                preferences.edit().putInt(key, value as Int).apply()
            }
        }
    }

    /**
     * Returns null when the key is absent.
     */
    private fun getValue(key: String): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            MainApplication.shared.applicationContext
        )
        return preferences.getString(key, null)
    }

    private fun getIntValue(key: String): Int {
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            MainApplication.shared.applicationContext
        )
        return preferences.getInt(key, 0)
    }

    private fun getBooleanValue(key: String): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            MainApplication.shared.applicationContext
        )
        return preferences.getBoolean(key, false)
    }

    /**
     * The fragment starts with "&", so it must be appended to a URL that already has a query part.
     * The OS version is read at each call.
     */
    fun versioningParams(): String {
        return "&x_cls_app_version=8.0.1&x_cls_os=" + systemName + "&x_cls_os_version=" + Build.VERSION.RELEASE
    }

    /**
     * Both values come from preferences, so the result persists across restarts until either one
     * is overwritten.
     */
    fun isCreditCardExpiredError(): Boolean {
        return error == 400 && errorMessage == "MWN01ZZ0002"
    }

    /**
     * Turns a pending MyPage request into the MyPage deep link only when no other deep link is
     * pending, so an existing one takes precedence. The flag is cleared either way, so each
     * request is used at most once.
     */
    fun checkShowMyPageMode() {
        if (AppInfomation.isShowMyPage && AppInfomation.deeplink == deeplinkElement.None) {
            AppInfomation.deeplink = deeplinkElement.MyPage
        }
        AppInfomation.isShowMyPage = false
    }

    fun isCarInspectionCertificateDeeplink(): Boolean {
        return AppInfomation.deeplink == deeplinkElement.CarInspectionCertificate
    }

    fun isMyPageMark2Deeplink(): Boolean {
        return AppInfomation.deeplink == deeplinkElement.MyPageMark2
    }

    /**
     * From a web view, any pending deep link is cleared. Otherwise only CarWash, OtherCoupon and
     * MyPage are cleared, and kinds such as CarLease stay stored.
     */
    fun clearDeeplink(isWebView: Boolean = false) {
        if (isWebView) {
            AppInfomation.deeplink = deeplinkElement.None
        } else {
            if (AppInfomation.deeplink == deeplinkElement.CarWash || AppInfomation.deeplink == deeplinkElement.OtherCoupon) {
                AppInfomation.deeplink = deeplinkElement.None
            } else if (AppInfomation.deeplink == deeplinkElement.MyPage) {
                AppInfomation.deeplink = deeplinkElement.None
            }
        }
    }

}
