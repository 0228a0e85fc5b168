/*
 * Base fragment that screens extend to share checks and helpers. On resume it runs a hand-over
 * check through a user-info API call, except in the home, car-care and setting fragments, and
 * versionUpCheck sends the user to maintenance or a forced-update dialog before it runs a caller's
 * action. It subscribes to Braze content-card updates to fetch the card list or a single card, and
 * keeps those subscribers so onDestroy can remove them. A tab-select receiver is registered once
 * through LocalBroadcastManager and is unregistered in onDestroy. Other helpers replace fragments
 * on the parent's child fragment manager, build headers, URLs and titles, and post delayed work to
 * the main thread.
 */
package jp.co.lantera.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.braze.Braze
import com.braze.enums.CardType
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard

import java.util.Date

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.APIConfig
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Config.VersionUPAPIConfig
import jp.co.lantera.API.MyOkHttp
import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.CarCareFragment
import jp.co.lantera.Home.HomeFragment
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.MaintenanceActivity
import jp.co.lantera.Notification.NotificationInfomation
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.WebViewActivity

import unnamed.ENVIRONMENT

open class CommonFragment : Fragment() {

    /**
     * Set only when setReceiver runs with a context; onDestroy uses it to unregister, so it stays
     * null and nothing is unregistered if there was no context at that time.
     */
    private var broadcastManager: LocalBroadcastManager? = null
    /**
     * A non-null value marks the receiver as already created, so any later setReceiver call is
     * ignored, even one with a different index, until onDestroy resets this to null.
     */
    private var mainActivityTabSelectReceiver: BroadcastReceiver? = null

    /** Inbox画面遷移のための状態保持変数 */
    private var contentCardsUpdatedSubscriber: IEventSubscriber<ContentCardsUpdatedEvent>? = null
    /**
     * Every subscriber made by getContentCard is added here and stays until onDestroy, including
     * those that already fired and removed themselves, so the list grows by one on each call.
     */
    private val contentCardSubscribers = mutableListOf<IEventSubscriber<ContentCardsUpdatedEvent>>()

    override fun onResume() {
        super.onResume()
        //引継完了チェック
        if (context != null) {

            //Fragmentチェック
            var check = true
            // These three fragments skip the check; every other subclass calls checkTakeOver on
            // each resume, so returning to such a screen makes another API call.
            if (this is HomeFragment || this is CarCareFragment || this is SettingFragment) {
                check = false
            }
            if (check) {
                checkTakeOver()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Inbox画面遷移のsubscriber情報を削除する
        context?.let { context ->
            Braze.getInstance(context).removeSingleSubscription(contentCardsUpdatedSubscriber, ContentCardsUpdatedEvent::class.java)
            // The removal loop runs only while a context is available; the list below is cleared
            // either way, so a detached fragment drops its references without unsubscribing them.
            for (subscriber in contentCardSubscribers) {
                Braze.getInstance(context).removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java)
            }
        }
        contentCardSubscribers.clear()
        mainActivityTabSelectReceiver?.let { broadcastManager?.unregisterReceiver(it) }
        mainActivityTabSelectReceiver = null
    }

    /** 引継完了 API */
    fun checkTakeOver(completion: ((Boolean) -> Unit)? = null) {
        // Returns without calling completion when the fragment is detached, and completion is also
        // never called when the first-run flag is false or tsid is null.
        val context = context ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        //初回起動フラグとTSIDがある場合のみ
        if (prefs.getBoolean(firstRunKey, false) && AppInfomation.tsid != null) {
            val config = UserInfoAPIConfig()
            APIAccess.Access(config) {
                // When the call succeeds with a null result, neither the dialog nor completion
                // runs.
                if (it.isSuccess) {
                    val result = it.getOrNull()
                    result?.let {
                        //引継完了
                        if (it.isTakeOver()) {
                            activity?.let { act ->
                                act.runOnUiThread {
                                    val message = act.getString(R.string.message_take_over)
                                    // Confirming the dialog sets the global takeOver flag and then
                                    // finishes the hosting activity.
                                    act.simpleDialog(
                                        "",
                                        message,
                                        "OK"
                                    ) { d, w ->
                                        AppActivityLifecycleCallbacks.takeOver = true
                                        act.finish()
                                    }
                                }
                            }
                        }
                        // completion gets isTakeOver() whether or not a hand-over happened; on
                        // failure it is not called here but is passed on to the retry.
                        completion?.let {
                            it(result.isTakeOver())
                        }
                    }
                }
                // When AppInfomation.error is 503, closing the error dialog finishes the activity.
                // Any other error increments retryCount and calls checkTakeOver again with the
                // same completion; this method never reads the count, so retries continue while
                // failures last.
                it.exceptionOrNull()?.let { e ->
                    activity?.let { act ->
                        //メンテナンス中は終了
                        if (AppInfomation.error == 503) {
                            act.defaultAPIError(e) { dialog, which ->
                                act.finish()
                            }
                        }
                        //その他エラーの場合はリトライ
                        else {
                            AppInfomation.retryCount += 1

                            act.defaultAPIError(e) { dialog, which ->
                                checkTakeOver(completion)
                            }
                        }
                    }
                }
            }
        }
    }

    /** API呼び出し */
    fun <T: APIResponse> apiAccess(config: APIConfig<T>, completion: (Result<T>) -> Unit) {
        // A new MyOkHttp is created for each call, and its result is handed to completion
        // unchanged.
        val access = MyOkHttp()

        access.call(config, {
            completion(it)
        })
    }

    /** バージョンアップチェック */
    fun versionUpCheck(action: () -> Unit) {
        // debug時はチェックを行わない
        if (ENVIRONMENT == EnvironmentSetting.DEBUG) {
            // In the debug environment the action runs at once, with no API call.
            action()
            return
        }

        //バージョンチェック API

        activity?.let { activity ->
            val config = VersionUPAPIConfig()
            // When there is no activity, nothing runs and action is never called.
            APIAccess.Access(config) {
                if (it.isSuccess) {
                    val result = it.getOrNull()
                    result?.let {
                        //メンテナンス中
                        if (it.maintenance) {
                            activity.runOnUiThread {
                                activity.startActivity(Intent(activity, MaintenanceActivity::class.java))
                                activity.finish()
                            }
                            // return@let skips the version comparison, so action is not called
                            // while maintenance is on.
                            return@let
                        }

                        //バージョンが遅れている
                        if (compareVersion("8.0.1", it.android) < 0) {
                            goUpdate()
                        } else {
                            action()
                        }
                    }
                }
                // Any failure shows the default error, and closing it repeats the whole check with
                // the same action.
                it.exceptionOrNull()?.let { e ->
                    this.activity?.let {
                        activity -> activity.defaultAPIError(e) { dialog, which ->
                            versionUpCheck(action)
                        }
                    }
                }
            }
        }
    }

    /** 強制アップデートへ遷移 */
    private fun goUpdate() {
        // After the store page opens, goUpdate calls itself, so the update dialog comes back each
        // time it is confirmed and action is never reached.
        activity?.let { activity ->
            activity.runOnUiThread {
                val message = activity.getString(R.string.message_recommend_app_update)
                activity.simpleDialog(message = message) { dialog, which ->
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(ENVIRONMENT.getGooglePlayUrl())
                    }
                    startActivity(intent)
                    goUpdate()
                }
            }
        }
    }

    //MARK: - Fragment生成

    /** マイSS選択 */
    fun showSSSelectMap(title: String) {
        val i = Intent(this.activity, WebViewActivity::class.java)
        // Passes 0 when location permission is granted and 1 otherwise. The result arrives in the
        // activity's onActivityResult with request code 500, not in this fragment.
        i.putExtra(addMySsUrl, WebViewFragment.myssSettingURL(if (isLocationPermissionGranted()) 0 else 1))
        i.putExtra(ssMapHeaderTitle, title)
        activity?.startActivityForResult(i, 500)
    }

    /** サポートページ */
    fun showSupportPage() {
        // Does nothing when there is no parent fragment or the home API response has not been
        // loaded. Otherwise it replaces root_frame and adds the change to the back stack so Back
        // returns.
        val fragmentManager = parentFragment?.childFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null && AppInfomation.homeAPIResponse != null) {
            transaction.replace(R.id.root_frame, SettingFragment.getInstance())
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    // Inboxのカード一覧を取得します。
    fun getContentCards(completion: (List<Card>) ->  (Unit)) {
        // 二重実行防止フラグ
        var isExecuting = false

        // isExecuting is local to this call, so it only stops this call's subscriber from invoking
        // completion more than once.
        context?.let { context ->
            Braze.getInstance(context).removeSingleSubscription(contentCardsUpdatedSubscriber, ContentCardsUpdatedEvent::class.java)
            // The subscriber from any earlier call is removed first, so only the newest completion
            // is live. The subscriber itself stays registered until the next call or onDestroy.
            contentCardsUpdatedSubscriber = IEventSubscriber {
                if (!isExecuting) {
                    isExecuting = true
                    completion(it.allCards)
                }
            }
            Braze.getInstance(context).subscribeToContentCardsUpdates(contentCardsUpdatedSubscriber!!)
            // The refresh request triggers the update event that the subscriber above is waiting
            // for.
            Braze.getInstance(context).requestContentCardsRefresh(false)
        }
    }

    // Inboxの特定のカードを取得します。
    fun getContentCard(id: String, useApiId: Boolean = false, completion: (Card?) -> Unit) {
        // 二重実行防止フラグ
        var isExecuting = false
        // No refresh is requested here, so completion only runs after some other update event,
        // such as one caused by getContentCards. lateinit lets the lambda refer to its own
        // subscriber to unsubscribe.
        context?.let { context ->
            lateinit var subscriber: IEventSubscriber<ContentCardsUpdatedEvent>
            subscriber = IEventSubscriber {
                if (!isExecuting) {
                    isExecuting = true
                    // With useApiId the card is matched on extras["api_id"], otherwise on card.id;
                    // completion still runs with null when nothing matches.
                    var card: Card? = it.allCards.firstOrNull { card ->
                        if (useApiId) {
                            card.extras["api_id"] == id
                        } else {
                            card.id == id
                        }
                    }
                    completion(card)
                    Braze.getInstance(context).removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java)
                }
            }
            contentCardSubscribers.add(subscriber)
            Braze.getInstance(context).subscribeToContentCardsUpdates(subscriber)
        }
    }

    // Braze計測用通知情報取得メソッド
    fun getNotificationInformationForBraze(card: Card): NotificationInfomation {
        var title = ""
        var body = ""
        var imageUrl = ""
        // Types other than these three leave title, body and imageUrl empty; text announcements
        // never set an image URL.
        when (card.cardType) {
            CardType.CAPTIONED_IMAGE -> {
                var captionedImageCard = card as CaptionedImageCard
                title = captionedImageCard.title
                body = captionedImageCard.description
                imageUrl = captionedImageCard.imageUrl
            }
            CardType.SHORT_NEWS -> {
                var shortNewsCard = card as ShortNewsCard
                title = shortNewsCard.title ?: ""
                body = shortNewsCard.description
                imageUrl = shortNewsCard.imageUrl
            }
            CardType.TEXT_ANNOUNCEMENT -> {
                var textAnnouncementCard = card as TextAnnouncementCard
                title = textAnnouncementCard.title ?: ""
                body = textAnnouncementCard.description
            }
            else -> {}
        }
        // card.updated is in seconds and is multiplied by 1000 for Date, so 1500 becomes 1,500,000
        // ms. A missing category extra becomes an empty string.
        return NotificationInfomation(
            card.id,
            title,
            "コスモ石油カーライフスクエア",
            Date(card.updated * 1000),
            card.viewed,
            false,
            body,
            HomeAPIResponse.Myss.OTHER,
            (card.extras["category"] ?: "") as String,
            card.url,
            false,
            true,
            imageUrl,
            card
        )
    }

    fun showJavascriptInterfaceTestPage() {
        val fragmentManager = parentFragment?.childFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null) {
            // Loads a bundled asset page into a WebViewFragment; nothing happens when there is no
            // parent fragment.
            transaction.replace(R.id.root_frame, WebViewFragment.getFragment(
                "file:///android_asset/javascriptInterfaceTest.html",
                true,
                "テスト"))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    fun showDeeplinkTestPage() {
        val fragmentManager = parentFragment?.childFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null) {
            transaction.replace(R.id.root_frame, WebViewFragment.getFragment(
                getDeeplinkTestUrl(),
                true,
                title = "テスト"))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    fun getDeeplinkTestUrl(): String {
        return "file:///android_asset/deeplinkTest.html"
    }

    /** リクエストヘッダ */
    fun getRequestHeader(): Map<String, String> {
        val header = HashMap<String, String>()
        // Produces a value such as "8.0.1/<systemName>/<OS release>", with the same version
        // literal that versionUpCheck uses.
        header["X-CLS-App-Version"] = "8.0.1/${AppInfomation.systemName}/${Build.VERSION.RELEASE}"
        return header
    }
    /** 認証ページURL取得 */
    fun getCertificationPageUrl(frm: String): String {
        // The tsid and one-time token are inserted through string templates exactly as they are,
        // and frm is appended as the last query parameter.
        return "${ENVIRONMENT.getTheCardDomain()}/BCL1901.aspx?tsid=" +
                "${AppInfomation.tsid}" +
                "&ot=${AppInfomation.oneTimeToken}" +
                "&frm=${frm}"
    }

    //MARK: - mainActivityTabSelectReceiver
    fun setReceiver(index: Int, completion: (Intent?) -> Unit) {
        // Only the first call creates and registers a receiver, so its index and completion are
        // the ones that stay in effect.
        if (mainActivityTabSelectReceiver == null) {
            mainActivityTabSelectReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // A missing extra yields -1, and a null intent yields null, which never equals
                    // index.
                    val page = intent?.getIntExtra(selectPage, -1)

                    //選択ページが一致した場合
                    if (page == index) {
                        completion(intent)
                    }
                }
            }
            context?.let {
                broadcastManager = LocalBroadcastManager.getInstance(it)
                broadcastManager?.registerReceiver(
                    mainActivityTabSelectReceiver!!,
                    IntentFilter(mainActivityPageSelectEvent)
                )
            }
        }
    }

    /** URLからヘッダー名を取得 */
    fun getHeaderName(url: String): String {
        // Conditions are checked in order and the first match wins, for example
        // ".../BCL1901.aspx?x=FooterPurchase" gives 給油履歴. A URL that matches none of them returns
        // an empty string, not this default.
        var name = "マイページ"

        if (url.contains("BCL0201")) {
            name = "コスモ・ザ・カード登録"
        } else if (url.contains("BCL0202")) {
            name = "ビークルカード登録"
        } else if (url.contains("BCL0203")) {
            name = "情報引き継ぎ"
        } else if (url.contains("BCL0204")) {
            name = "メールアドレス登録"
        } else if (url.contains("BCL0208")) {
            name = "メールアドレス変更"
        } else if (url.contains("BCL0209")) {
            name = "パスワード変更"
        } else if (url.contains("BCL0701")) {
            name = "ポイント明細"
        } else if (url.contains("BCL0801")) {
            name = "プッシュ通知"
        } else if (url.contains("BCL0822")) {
            name = "マイSSの変更"
        } else if (url.contains("BCL0823")) {
            name = "マイSSの削除"
        } else if (url.contains("BCL1501")) {
            name = "利用明細"
        } else if (url.contains("BCL1602")) {
            name = "登録完了"
        } else if (url.contains("BCL1604")) {
            name = "コスモSS Pay設定変更"
        }
        else if (url.contains("BCL1901") && url.contains("FooterPurchase")) {
            name = "給油履歴"
        }
        else if (url.contains("BCL1901") && url.contains("FooterMyPage") ||
            url.contains("BCL1902")) {
            name = "マイページ"
        }
        else if (url.contains("BCL1903")) {
            name = "給油履歴"
        }
        else if (url.contains("optionCarQr")) {
            name = "車検証情報の登録・確認"
        }
        else {
            name = ""
        }

        return name
    }

    fun isMyPage(url: String): Boolean{
        // Unlike getHeaderName, this requires the ".aspx" suffix on both page names.
        return (url.contains("BCL1901.aspx") && url.contains("FooterMyPage")) ||
                url.contains("BCL1902.aspx")
    }
    fun isHistory(url: String): Boolean{
        // Uses the same BCL1901 and BCL1903 rules as the 給油履歴 branches of getHeaderName, but with
        // the ".aspx" suffix.
        return (url.contains("BCL1901.aspx") && url.contains("FooterPurchase")) ||
                url.contains("BCL1903.aspx")
    }


    /** 指定時間後に処理を実行（デフォルト0.5秒） */
    fun showDelayed(delayed: Long = 500L, showPage: () -> Unit) {
        // The handler is bound to the main looper, so showPage runs on the main thread after the
        // delay; the post is never cancelled, so it still runs if the fragment is destroyed first.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            showPage()
        }, delayed)
    }

}
