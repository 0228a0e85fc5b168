package app.engagement

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import com.braze.Braze
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import coupon.CouponSettings
import java.security.KeyStore
import java.util.Arrays
import java.util.Date
import javax.crypto.KeyGenerator
import jp.co.lantera.MainApplication
import jp.quavalor.popinfo.sdk.Popinfo
import n3.y_2
import util.DateUtils

/**
 * 複数画面でアプリ情報を共有するためのクラス.
 */
object AppPreferences {

    @JvmField
    val preferences: SharedPreferences =
        I5.a_2.t(MainApplication.getInstance().applicationContext)
    @JvmField
    var cachedTsid: String? = null
    @JvmField
    var cachedValue: String? = null
    @JvmField
    var cachedString: String? = null
    @JvmField
    var cachedFlag: Boolean = false

    /**
     * クーポン情報用共通.
     */
    @Suppress("unused")
    val couponExpiredFlag: Int
        get() {
            // With no stored first-coupon time, the purchase time falls back to now, so the
            // elapsed time is 0 and the flag is 0. It becomes 1 only when the elapsed time is
            // strictly greater than validityMillis. Equal counts as not expired.
            val firstCouponTime = preferences.getString("FIRSTCOUPONTIME", null)
            val now = Date(System.currentTimeMillis())
            val boughtDate = firstCouponTime?.let { DateUtils.toDate(it, "yyyy/MM/dd HH:mm:ss") } ?: now
            return if (now.time.minus(boughtDate.time) >
                CouponSettings.validityMillis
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
            val boughtDate = firstCouponTime?.let { DateUtils.toDate(it, "yyyy/MM/dd HH:mm:ss") } ?: now
            val boughtTime = now.time.minus(boughtDate.time)

            // This goes negative once the coupon has expired. For example, a validity of
            // 86,400,000 and an elapsed time of 90,000,000 give -3,600,000. With no stored
            // first-coupon time, it returns the full validityMillis.
            return CouponSettings.validityMillis - boughtTime
        }

    /**
     * エラー情報とリトライ回数のリセット.
     */
    @Suppress("unused")
    fun resetErrorState() {
        LogInstrumentation.d("AppInfomation", "resetErrorMessage")
        setErrorMessage("エラーが発生しました。")
        setError(0)
        setRetryCount(0)
    }

    fun setErrorMessage(value: String) = putValue(value, "errorMessage")

    fun setError(value: Int) = putValue(value, "error")

    fun setRetryApi(value: String) = putValue(value, "retryAPI")

    fun setRetryCount(value: Int) = putValue(value, "retryCount")

    fun setTsid(value: String?) {
        // The plain preference is written first. If the encrypted write below fails, the failure
        // is only logged and reported, and the plain value stays stored.
        putValue(value, "tsid")
        try {
            val app = MainApplication.getInstance().applicationContext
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

    fun setOtoken(value: String?) = I5.a_2.t(MainApplication.getInstance().applicationContext).edit().putString("otoken", value).apply()

    fun setBestMyss(mySSList: Set<String>) {
        preferences.edit().putStringSet("BESTMYSS", mySSList).apply()
    }

    /**
     * リトライ対象のAPIが変わった場合はリトライ回数をリセットする
     */
    fun checkRetryApi(callAPIName: String) {
        // A missing retryAPI compares as the empty string, so any non-empty name resets the count.
        // The new name is not stored here; setRetryApi has to be called separately.
        val api = I5.a_2.t(MainApplication.getInstance().applicationContext).getString("retryAPI", null) ?: ""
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
        // The Braze user is changed only while changeUserFlag is still 0. After the first call
        // sets it to 1, later IDs are ignored until the flag is cleared.
        val changeFlag = getInt2("changeUserFlag")
        if (changeFlag == 0) {
            val app = MainApplication.getInstance().applicationContext
            Braze.getInstance(app).changeUser(value)
            putValue(1, "changeUserFlag")
        }
    }

    val otoken: String?
        get() = I5.a_2.t(MainApplication.getInstance().applicationContext).getString("otoken", null)

    val tsid: String?
        get() {
            // The encrypted store is read only when the plain value is null and useGetEncrypted is
            // true. Otherwise the plain value, possibly null, is returned.
            var tsid = I5.a_2.t(MainApplication.getInstance().applicationContext).getString("tsid", null)
            // SharedPreferencesにない場合はEncryptedSharedPreferencesから取得する
            if (tsid == null && AppPreferences.getBoolean2("useGetEncrypted")) {
                val app = MainApplication.getInstance().applicationContext
                tsid = getEncryptedPreferences(app).getString("tsid", null)
                LogInstrumentation.d("AppInfomation", "Obtained TSID from EncryptedPreferences value = " + tsid)
            } else {
                LogInstrumentation.d("AppInfomation", "Obtained TSID from SharedPreferences value = " + tsid)
            }
            return tsid
        }

    val popinfoId: String
        get() = Popinfo.getPopinfoId(MainApplication.getInstance().applicationContext) ?: ""

    fun getInt2(key: String): Int {
        var value = I5.a_2.t(MainApplication.getInstance().applicationContext).getInt(key, 0)
        return value
    }

    fun getBoolean2(key: String): Boolean {
        var value = I5.a_2.t(MainApplication.getInstance().applicationContext).getBoolean(key, false)
        return value
    }

    /**
     * セットする値の種類による処理の振り分け.
     *
     * @param value セットする値
     * @param key キー
     */
    fun putValue(value: Any?, key: String) {
        val preferences = I5.a_2.t(MainApplication.getInstance().applicationContext)
        // Values of any other type, such as Long, Float or Set, match no branch and are ignored
        // without error. A null value takes the String? branch, and SharedPreferences treats
        // putString with null as removing the key.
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
    fun getEncryptedPreferences(context: Context) : B0.d_2 {
        val keySpec: KeyGenParameterSpec = B0.e_2.a
        // The spec is validated before the keystore is touched, so a spec that cannot be used for
        // AES-GCM encryption fails fast with IllegalArgumentException.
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
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // An AndroidKeyStore instance has to be loaded before aliases can be queried.
        keyStore.load(null)
        // An existing key under the alias is reused rather than replaced. Regenerating it would
        // make every value already stored in the encrypted file unreadable.
        if (!keyStore.containsAlias(keyAlias)) {
            // if the key is not created
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            keyGenerator.init(keySpec)
            keyGenerator.generateKey()
        }
        val masterKeyAlias = keySpec.keystoreAlias
        val preferenceName = "cosmo"
        val prefKeyEncryptionScheme = B0.b_2.AES256_SIV
        val prefValueEncryptionScheme = B0.c_2.AES256_GCM
        // register tink primitives
        j3.a_2.a
        // This registration runs before either keyset is built or used to obtain a primitive.
        val keyManagers = arrayOf(h3.d_2(9, g3.c_2::class.java))
        g3.l_2.e(h3.f_2(y_2::class.java, keyManagers, 8), true)
        g3.l_2.f(j3.c_2())
        h3.a_2.a()

        val keyKeysetBuilder = I1.h_2(3)
        keyKeysetBuilder.e = prefKeyEncryptionScheme.a
        // Each keyset is stored under its own name, and both are wrapped by the same keystore
        // alias. Names use the deterministic AES256_SIV scheme so the same name always encrypts to
        // the same stored key and lookups work. Values use AES256_GCM.
        keyKeysetBuilder.l(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__")
        val keyUri = "android-keystore://" + masterKeyAlias
        if (!keyUri.startsWith("android-keystore://")) {
            throw IllegalArgumentException("key URI must start with android-keystore://")
        }
        keyKeysetBuilder.a = keyUri
        val keyKeysetManager = keyKeysetBuilder.e()
        val keysetHandle = synchronized(keyKeysetManager) {
            (keyKeysetManager.b as D.a_2).w()
        }

        val valueKeysetBuilder = I1.h_2(3)
        valueKeysetBuilder.e = prefValueEncryptionScheme.a
        valueKeysetBuilder.l(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__")
        val valueUri = "android-keystore://" + masterKeyAlias
        if (!valueUri.startsWith("android-keystore://")) {
            throw IllegalArgumentException("key URI must start with android-keystore://")
        }
        valueKeysetBuilder.a = valueUri
        val valueKeysetManager = valueKeysetBuilder.e()
        val keysetHandleVal = synchronized(valueKeysetManager) {
            (valueKeysetManager.b as D.a_2).w()
        }

        val aeadKey = keysetHandle.m(g3.c_2::class.java) as g3.c_2
        val aeadVal = keysetHandleVal.m(g3.a_2::class.java) as g3.a_2

        // The "cosmo" file name and the two keyset names must stay unchanged across releases, or
        // previously written encrypted entries can no longer be found or decrypted.
        val prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        return B0.d_2(prefs, aeadVal, aeadKey)
    }

    /**
     * パラメータ情報取得
     * @return アプリバージョンとOS情報を付けたパラメータ
     */
    fun buildCrashReportParams() : String {
        // The string starts with "&", so it is meant to be appended to a URL that already has a
        // query string.
        return "&x_cls_app_version=9.0.6&x_cls_os=Android&x_cls_os_version=" + Build.VERSION.RELEASE
    }
}
