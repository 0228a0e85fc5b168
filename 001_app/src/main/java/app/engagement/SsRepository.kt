/*
 * Holds the state for service stations, coupons and the user's card in untyped MutableLiveData
 * fields, which StateUpdater fills from API responses. Each request method creates a new LiveData,
 * starts the request through AppUtils.execute and returns the LiveData at once. The callback later
 * stores a ResultWrapper in it and may update the shared fields as well. Recently used stations
 * are kept in preferences under BESTMYSS as code,name,time strings. loadCachedSs reads them and
 * saveRecentSs rewrites them, but only while the card in loginState has type "000".
 */
package app.engagement

import androidx.lifecycle.MutableLiveData
import app.api.CouponApiConfig
import app.api.HttpMethod
import app.api.ProfileApiConfig
import app.api.SsListApiRequest
import app.api.model.BestMyss
import app.api.model.Myss
import app.api.model.RennoRia
import app.api.model.TheCard
import app.notification.ApiRequest
import app.sorting.MyssComparator
import app.util.AppUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class SsRepository {
    val shopList = MutableLiveData<Any?>()
    /**
     * StateUpdater stores an Id here, holding auth, tsid, popinfo, b_cle and QR values, not a list
     * of shops.
     */
    val cachedShops = MutableLiveData<Any?>()
    val shopDetail = MutableLiveData<Any?>()
    val shopInfo = MutableLiveData<Any?>()
    /**
     * Holds a TheCard after a summary, home or user-info response. loadCachedSs and saveRecentSs
     * cast it to check the card type.
     */
    val loginState = MutableLiveData<Any?>()
    val filteredList = MutableLiveData<Any?>()
    val sortedList = MutableLiveData<Any?>()
    val couponState = MutableLiveData<Any?>()
    val fuelState = MutableLiveData<Any?>()
    val orderState = MutableLiveData<Any?>()
    val errorState = MutableLiveData<Any?>()
    val resultState = MutableLiveData<Any?>()
    val messageState = MutableLiveData<Any?>()
    /**
     * Starts as false, so observers see a value before any response arrives.
     */
    val connectionFlag = MutableLiveData<Any?>(false)

    // 情報の引き継ぎを求められた（connectionFlag）：画面の基底（app.webview.BaseFragment）が見る名前
    val takeOverRequested: MutableLiveData<Any?> get() = connectionFlag

    // ベストマイ SS（sortedList）と給油クーポン（fuelState）を型で見る名前
    @Suppress("UNCHECKED_CAST")
    val bestMyssLive: MutableLiveData<BestMyss?> get() = sortedList as MutableLiveData<BestMyss?>
    @Suppress("UNCHECKED_CAST")
    val rennoRiaLive: MutableLiveData<RennoRia?> get() = fuelState as MutableLiveData<RennoRia?>
    // 給油クーポンのバインディング（app.ui.binding.RennoRiaBinding / RennoRiaItemBindingImpl）が読む名前
    val statusLive get() = rennoRiaLive
    val couponLive get() = rennoRiaLive

    /**
     * Returns a new LiveData that already holds its value and is not updated later. With no card
     * in loginState it holds an empty list.
     */
    fun loadCachedSs(): MutableLiveData<Any?> {
        return if (loginState.value == null) {
            MutableLiveData<Any?>(emptyList<Any?>())
        } else {
            if ((loginState.value!! as TheCard).type == "000") {
                val tempMyssList = ArrayList<Myss>()
                try {
                    AppPreferences.cachedTsid
                    // An entry "A1,Shop,42" becomes Myss("A1", "Shop", 0, 1, 42). An entry with
                    // fewer than three parts or a non-numeric third part throws. The catch logs
                    // it, and the entries parsed before it are kept.
                    val bestMysses = AppPreferences.preferences.getStringSet("BESTMYSS", HashSet())!!

                    for (entry in bestMysses) {
                        val parts = entry.split(",")
                        tempMyssList.add(Myss(parts[0], parts[1], 0, 1, parts[2].toLong()))
                    }
                    if (tempMyssList.size > 1) {
                        tempMyssList.sortWith(MyssComparator(1))
                    }
                } catch (e: Exception) {
                    LogInstrumentation.e(SsRepository::class.java.name, e.message, e)
                }

                MutableLiveData<Any?>(tempMyssList)
            } else {
                // For other card types, a copy of filteredList is sorted with MyssComparator(3). A
                // null list gives an empty one.
                MutableLiveData<Any?>((filteredList.value as List<Myss>? ?: emptyList()).sortedWith(MyssComparator(3)))
            }
        }
    }

    /**
     * All inputs travel as request headers, and a missing tsid or otoken is sent as an empty
     * string. StateUpdater id 0 also updates fuelState from the response.
     */
    fun submitSsCoupon(ssCode: String, useFirstCoupon: Int, temporarySsFlg: Int): MutableLiveData<Any?> {
        val liveData = MutableLiveData<Any?>()
        val request = CouponApiConfig(0)

        val headers = HashMap<String, String>()

        headers["tsid"] = AppPreferences.tsid ?: ""
        headers["otoken"] = AppPreferences.otoken ?: ""
        headers["useFirstCoupon"] = useFirstCoupon.toString()
        headers["ssCode"] = ssCode
        headers["temporarySsFlg"] = temporarySsFlg.toString()
        request.headers = headers
        request.method = HttpMethod.POST

        AppUtils.execute(request, StateUpdater(liveData, this, 0))

        return liveData
    }

    companion object {
        /**
         * scd is appended to the path as given. The result is forwarded without touching any
         * shared field.
         */
        fun fetchSsInfo(scd: String): MutableLiveData<Any?> {
            val liveData = MutableLiveData<Any?>()

            val request = ApiRequest(0)
            request.method = HttpMethod.GET
            request.url = "https://api-func.service.example/api/v1/ss_info/ss/scd/" + scd + "/"

            AppUtils.execute(request, ResultForwarder(2, liveData))
            return liveData
        }

        fun saveRecentSs(ssRepository: SsRepository, bestMyss: BestMyss) {
            if (ssRepository.loginState.value != null && (ssRepository.loginState.value!! as TheCard).type == "000") {
                val codeStation = bestMyss.code

                // The type check above makes loadCachedSs return the list from preferences here.
                val cachedShops = (ssRepository.loadCachedSs().value as List<Myss>?)?.toMutableList() ?: emptyList<Myss>().toMutableList()

                // Drop the excluded station code before re-ranking
                cachedShops.removeIf(FilterPredicate(0))

                val millis = System.currentTimeMillis()

                val existing = cachedShops.firstOrNull {
                    it.code == codeStation
                }

                // A station already in the list only gets its time refreshed. Otherwise it is
                // added with flag 1 and its own dispflg.
                if (existing != null) {
                    existing.localTime = millis
                } else {
                    cachedShops.add(Myss(codeStation, bestMyss.name, 1, bestMyss.dispflg, millis))
                }

                if (cachedShops.size > 1) {
                    cachedShops.sortWith(MyssComparator(2))
                }

                var newRecentShops = cachedShops

                // With 12 entries, only the first 10 in MyssComparator(2) order are kept, and the
                // other two disappear from preferences.
                if (cachedShops.size > 10) {
                    newRecentShops = newRecentShops.take(10).toMutableList()
                }

                // Stored as a set, so order is lost and identical strings merge. loadCachedSs
                // sorts again on reading.
                AppPreferences.setBestMyss(
                    newRecentShops.map {
                        "${it.code},${it.name},${it.localTime}"
                    }.toSet()
                )
            }
        }

        /**
         * ResultForwarder(7) only forwards the response; no shared field changes.
         */
        fun fetchSsList(actionType: Int, activityCode: Int, sscd: String, position: Boolean): MutableLiveData<Any?> {
            val liveData = MutableLiveData<Any?>()
            val request = SsListApiRequest(actionType, activityCode, sscd, position)
            AppUtils.execute(request, ResultForwarder(7, liveData))
            return liveData
        }
    }

    /**
     * StateUpdater id 2 updates loginState, sortedList, filteredList, cachedShops and the
     * recent-station list from the response.
     */
    fun fetchSummary(): MutableLiveData<Any?> {
        val liveData = MutableLiveData<Any?>()
        AppUtils.execute(ProfileApiConfig(2), StateUpdater(liveData, this, 2))
        return liveData
    }
}
