/*
 * Stores and reads app state shared across screens in the default SharedPreferences file. Typed
 * writes all go through putValue, and reads go through getInt2, getBoolean2 or the raw map. The
 * tsid value is written both to the default file and to an encrypted store built by
 * getEncryptedPreferences. The tsid getter falls back to the encrypted copy only when the plain
 * entry is missing and the useGetEncrypted flag is set. Coupon timing is derived from the stored
 * FIRSTCOUPONTIME string and couponTime, and the object also keeps retry bookkeeping, a one-time
 * Braze user change and a crash-report query suffix.
 */
package app.engagement

import jp.co.lantera.common.AppInfomation
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.braze.Braze
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.security.KeyStore
import java.util.Arrays
import java.util.Date
import javax.crypto.KeyGenerator
import jp.co.lantera.MainApplication
import jp.co.lantera.common.couponTime
import jp.co.lantera.common.stringToDate
import jp.quavalor.popinfo.sdk.Popinfo

/**
 * 複数画面でアプリ情報を共有するためのクラス.
 */
object AppPreferences {

    /**
     * Resolved once, when the object is first accessed, so MainApplication.shared must already be
     * set up by then. The methods that call PreferenceManager.getDefaultSharedPreferences again
     * read and write this same default file.
     */
    @JvmField
    val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext)
    @JvmField
    var cachedTsid: String? = null
    @JvmField
    var cachedValue: String? = null
    @JvmField
    var cachedString: String? = null
    @JvmField
    var cachedFlag: Boolean = false
    // プロフィール応答の b-CLE ID
    @JvmField
    var cachedCleId: String? = null

    // プロフィール取得の鍵（ワンタイムトークン）
    fun getProfileKey(): String? = otoken

    /**
     * クーポン情報用共通.
     */
    @Suppress("unused")
    val couponExpiredFlag: Int
        get() {
            // With no stored first-coupon time, the purchase time falls back to now, so the
            // elapsed time is 0 and the flag is 0. It becomes 1 only when the elapsed time is
            // strictly greater than couponTime. Equal counts as not expired.
            val firstCouponTime = preferences.getString("FIRSTCOUPONTIME", null)
            val now = Date(System.currentTimeMillis())
            val boughtDate = firstCouponTime?.let { stringToDate(it, "yyyy/MM/dd HH:mm:ss") } ?: now
            return if (now.time.minus(boughtDate.time) >
                couponTime
            )
                1
            else
                0
        }

    /**
     * クーポン残り有効期限
     */
    val couponRemainingTime: Long
        get() {
            val firstCouponTime = preferences.getString("FIRSTCOUPONTIME", null)
            val now = Date(System.currentTimeMillis())
            val boughtDate = firstCouponTime?.let { stringToDate(it, "yyyy/MM/dd HH:mm:ss") } ?: now
            // Despite its name, this is the elapsed time in milliseconds since the stored
            // first-coupon time, not a timestamp.
            val boughtTime = now.time.minus(boughtDate.time)

            // This goes negative once the coupon has expired. For example, a validity of
            // 86,400,000 and an elapsed time of 90,000,000 give -3,600,000. With no stored
            // first-coupon time, it returns the full couponTime.
            return couponTime - boughtTime
        }

    /**
     * エラー情報とリトライ回数のリセット.
     */
    @Suppress("unused")
    fun resetErrorState() {
        // Restores the generic error text and zeroes both error and retryCount. The stored
        // retryAPI name is left as it is, so checkRetryApi still compares against the last API
        // that was set.
        LogInstrumentation.d("AppInfomation", "resetErrorMessage")
        setErrorMessage("エラーが発生しました。")
        setError(0)
        setRetryCount(0)
    }

    /**
     * Each of these setters writes one fixed key through putValue and shares its type rules. The
     * retryAPI key is the name that checkRetryApi compares against.
     */
    fun setErrorMessage(value: String) = putValue(value, "errorMessage")

    fun setError(value: Int) = putValue(value, "error")

    fun setRetryApi(value: String) = putValue(value, "retryAPI")

    fun setRetryCount(value: Int) = putValue(value, "retryCount")

    fun setTsid(value: String?) {
        // The plain copy is written first, so it is stored even if building the encrypted store
        // below throws. Such an exception is logged and reported to New Relic, not rethrown.
        putValue(value, "tsid")
        try {
            val app = MainApplication.shared.applicationContext
            val encryptedPreferences = getEncryptedPreferences(app)
            // データ保存
            val editor = encryptedPreferences.edit()
            editor.putString("tsid", value)
            editor.apply()
        } catch(e: Exception) {
            LogInstrumentation.e("AppInfomation", "Error occurred", e)
            NewRelic.recordHandledException(e)
        }
    }

    /**
     * Passing null removes the otoken entry, because putString with a null value acts as a
     * removal.
     */
    fun setOtoken(value: String?) = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).edit().putString("otoken", value).apply()

    fun setBestMyss(mySSList: Set<String>) {
        // Replaces the whole BESTMYSS set; it is not merged with the set already stored.
        preferences.edit().putStringSet("BESTMYSS", mySSList).apply()
    }

    /**
     * リトライ対象のAPIが変わった場合はリトライ回数をリセットする
     */
    fun checkRetryApi(callAPIName: String) {
        // A missing retryAPI entry counts as an empty string, so an empty callAPIName with nothing
        // stored does not reset the count. A stored "login" and a call with "profile" differ, so
        // retryCount goes to 0. This method never writes retryAPI itself; setRetryApi does.
        val api = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).getString("retryAPI", null) ?: ""
        if ( callAPIName.compareTo(api) != 0 ) {
            LogInstrumentation.d("AppInfomation", "checkRetryAPI reset retryCount")
            setRetryCount(0)
        }
    }

    /**
     * Brazeのユーザー情報を変更する。
     * @param value 新しいユーザーID
     */
    fun changeBrazeUser(value: String) {
        // changeUserFlag acts as a one-shot guard. The first call, made while the flag is 0,
        // switches the Braze user and stores 1, and every later call does nothing until 0 is
        // stored again. For example, changeBrazeUser("A") followed by changeBrazeUser("B") leaves
        // the user as A.
        val changeFlag = getInt2("changeUserFlag")
        if (changeFlag == 0) {
            val app = MainApplication.shared.applicationContext
            Braze.getInstance(app).changeUser(value)
            putValue(1, "changeUserFlag")
        }
    }

    /**
     * Read fresh from the default file on each access, so it reflects the latest setOtoken. It is
     * null when the value was never set or was removed.
     */
    val otoken: String?
        get() = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).getString("otoken", null)

    val tsid: String?
        get() {
            // The encrypted store is consulted only when the plain entry is null and
            // useGetEncrypted is true; otherwise the plain value, possibly null, is returned. An
            // exception from getEncryptedPreferences is not caught here, unlike in setTsid.
            var tsid = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).getString("tsid", null)
            // SharedPreferencesにない場合はEncryptedSharedPreferencesから取得する
            if (tsid == null && AppPreferences.getBoolean2("useGetEncrypted")) {
                val app = MainApplication.shared.applicationContext
                tsid = getEncryptedPreferences(app).getString("tsid", null)
                LogInstrumentation.d("AppInfomation", "Obtained TSID from EncryptedPreferences")
            } else {
                LogInstrumentation.d("AppInfomation", "Obtained TSID from SharedPreferences")
            }
            return tsid
        }

    /**
     * Empty string when the Popinfo SDK returns no ID.
     */
    val popinfoId: String
        get() = Popinfo.getPopinfoId(MainApplication.shared.applicationContext) ?: ""

    // 通信のヘッダに付ける Popinfo ID（動いているアプリの AppInfomation.popinfoID）
    fun setPopinfoId(value: String) {
        // Only updates the in-memory AppInfomation field; nothing is written to preferences.
        AppInfomation.popinfoID = value
    }

    // 既定の設定のファイルの名前
    val prefsName: String
        get() = MainApplication.shared.packageName + "_preferences"

    fun getInt2(key: String): Int {
        // A missing key reads as 0, and a key stored under a non-int type makes getInt throw
        // ClassCastException.
        var value = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).getInt(key, 0)
        return value
    }

    fun getBoolean2(key: String): Boolean {
        // A missing key reads as false, and a key stored under a non-boolean type makes getBoolean
        // throw ClassCastException.
        var value = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext).getBoolean(key, false)
        return value
    }

    // 呼び出し側の別名
    val prefs: SharedPreferences
        get() = preferences

    /**
     * getInt and getBoolean are plain aliases of getInt2 and getBoolean2, with the same defaults.
     */
    fun getInt(key: String): Int = getInt2(key)

    fun getBoolean(key: String): Boolean = getBoolean2(key)

    /**
     * Returns whatever type was stored for the key, or null when it is absent, so callers must
     * cast the result.
     */
    fun get(key: String): Any? = preferences.all[key]

    // ホームに出す通信の状態のお知らせの種類（保存されていなければ null）
    fun getStatusKind(): Any? = get("statusKind")

    /**
     * put and save are both aliases of putValue.
     */
    fun put(value: Any?, key: String) = putValue(value, key)

    fun save(value: Any?, key: String) = putValue(value, key)

    /**
     * The returned string starts with &, so it is meant to follow an existing query string.
     */
    fun getExtraQuery(): String = buildCrashReportParams()

    /**
     * セットする値の種類による処理の振り分け.
     *
     * @param value セットする値
     * @param key キー
     */
    fun putValue(value: Any?, key: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.shared.applicationContext)
        // A null value matches the nullable String branch and is written with putString, which
        // removes the key. A Long, Float, Set or any other type matches no branch and is dropped
        // without error, so putValue(5L, "x") stores nothing.
        when (value) {
            is String -> preferences.edit().putString(key, value).apply()
            is String? -> preferences.edit().putString(key, value).apply()
            is Boolean -> preferences.edit().putBoolean(key, value).apply()
            is Int -> preferences.edit().putInt(key, value).apply()
        }
    }

    /**
     * `EncryptedPreferences` の取得関数
     *
     * @param context Context
     * @return 暗号化された `SharedPreferences`
     */
    fun getEncryptedPreferences(context: Context) : EncryptedSharedPreferences {
        // The checks below compare the library's AES256_GCM_SPEC constant against the parameters
        // this store relies on. They throw IllegalArgumentException on any mismatch before the
        // keystore is touched.
        val keySpec: KeyGenParameterSpec = MasterKeys.AES256_GCM_SPEC
        if (keySpec.keySize != 256) {
            throw IllegalArgumentException("invalid key size, want 256 bits got " + keySpec.keySize + " bits")
        }
        if (!Arrays.equals(keySpec.blockModes, arrayOf("GCM"))) {
            throw IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(keySpec.blockModes))
        }
        if (keySpec.purposes != 3) {
            throw IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + keySpec.purposes)
        }
        if (!Arrays.equals(keySpec.encryptionPaddings, arrayOf("NoPadding"))) {
            throw IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(keySpec.encryptionPaddings))
        }
        if (keySpec.isUserAuthenticationRequired && keySpec.userAuthenticationValidityDurationSeconds < 1) {
            throw IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)")
        }
        val keyAlias = keySpec.keystoreAlias
        // AndroidKeyStore must be loaded with a null parameter before containsAlias can be
        // queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // The master key is generated only on the first call. Later calls reuse the keystore entry
        // under the same alias, so data encrypted earlier stays readable.
        if (!keyStore.containsAlias(keyAlias)) {
            // if the key is not created
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            keyGenerator.init(keySpec)
            keyGenerator.generateKey()
        }
        val masterKeyAlias = keySpec.keystoreAlias
        val preferenceName = "cosmo"
        val prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV
        val prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        // Each keyset is stored under its own name, and both are wrapped by the same keystore
        // alias. Names use the deterministic AES256_SIV scheme so the same name always encrypts to
        // the same stored key and lookups work. Values use AES256_GCM.
        // The "cosmo" file name and the two keyset names must stay unchanged across releases, or
        // previously written encrypted entries can no longer be found or decrypted.
        return EncryptedSharedPreferences.create(preferenceName, masterKeyAlias, context, prefKeyEncryptionScheme, prefValueEncryptionScheme) as EncryptedSharedPreferences
    }

    /**
     * パラメータ情報取得
     * @return アプリバージョンとOS情報を付けたパラメータ
     */
    fun buildCrashReportParams() : String {
        // Build.VERSION.RELEASE is appended unencoded as the last parameter value.
        return "&x_cls_app_version=9.0.6&x_cls_os=Android&x_cls_os_version=" + Build.VERSION.RELEASE
    }
}
