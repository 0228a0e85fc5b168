/*
 * Shows one merged, date-sorted list of notifications drawn from three sources: messages stored by
 * the Popinfo SDK, entries returned by the notification API, and Braze content cards.
 * accessNotificationAPI resets the shared list and the three finish flags under
 * notificationListLock, tags the load with a counter and starts all three sources in parallel.
 * Each source adds its items under the lock and calls refresh, which sorts the list and rebuilds
 * the adapter on the UI thread once every flag is set. Local broadcasts either open a detail
 * screen through goDetail or trigger a reload, and the bulk read button marks all three sources
 * read before reloading.
 */
package jp.co.lantera.Notification

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.Card
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.Serializable
import java.util.Collections
import java.util.Date
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import jp.co.lantera.R
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.HomeAPIConfig
import jp.co.lantera.API.Config.NotificationAPIConfig
import jp.co.lantera.API.Config.NotificationAllReadAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.NotificationAPIResponse
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.MainActivity
import jp.co.lantera.NotificationRecycler.NotificationAdapter
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.convertDp2Px
import jp.co.lantera.common.stringToDate
import jp.co.lantera.common.notificationDetailType
import jp.co.lantera.common.messageID
import jp.co.lantera.common.notificationDetailSScd
import jp.co.lantera.common.popinfoMessageID
import jp.co.lantera.common.INTEC_MESSAGE
import jp.co.lantera.common.brazeMessageID
import jp.co.lantera.common.selectPage
import jp.co.lantera.common.mainActivityPageSelectEvent
import jp.co.lantera.common.goNotificationDetailEvent
import jp.co.lantera.common.OPENURL
import jp.co.lantera.common.FirstCouponKey
import jp.co.lantera.customView.NavigationHeader
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback

import kotlin.concurrent.thread
import kotlin.concurrent.withLock

/**
 * onViewCreated wires the views, registers the broadcast receivers and starts the first load.
 * onResume reloads every time the fragment comes back, and onDestroy unregisters the receivers.
 */
class NotificationListFragment : CommonFragment() {
    companion object {
        /**
         * A targetID other than -1 makes onViewCreated refresh the Popinfo messages and then open
         * this message's detail screen. The default of -1 opens nothing.
         */
        fun getFragment(messageId: Long): NotificationListFragment {
            val fragment = NotificationListFragment()
            fragment.targetID = messageId
            return fragment
        }
    }

    /**
     * All four are bound in onViewCreated. accessNotificationAPI reads recyclerView, so calling it
     * before the view exists throws for the uninitialized lateinit.
     */
    lateinit var recyclerView : RecyclerView
    lateinit var navigationHeader : NavigationHeader
    lateinit var ssnameTextView : TextView
    lateinit var bulkUpdateButton : Button

    /**
     * Set only by a successful accessHomeAPI. The header's config button does nothing while this
     * is null.
     */
    var homeAPI: HomeAPIResponse? = null

    /**
     * Both receivers are created once and reused. The null check in onViewCreated keeps them from
     * being registered a second time when the view is rebuilt on the same fragment instance.
     */
    var popinfoDetailReceiver: BroadcastReceiver? = null
    var mainActivityTabSelectReceiver: BroadcastReceiver? = null
    private var contentCardsUpdatedSubscriber: IEventSubscriber<ContentCardsUpdatedEvent>? = null

    /**
     * Holds the last array from the notification API, written under the lock by the current load
     * only. getIntecNotification searches it when a type "2" broadcast arrives.
     */
    var intecNotificaitons: Array< NotificationAPIResponse.INTECNotification>? = null

    /**
     * There is one flag per source; Fanship is the Popinfo source. accessNotificationAPI clears
     * them, and refresh only ever sets them.
     */
    private var isFanshipFinish : Boolean = false
    private var isIntecFinish : Boolean = false
    private var isBrazeFinish : Boolean = false
    // いまの読み込みの番号 (重なった前の読み込みの結果は、新しい一覧に足さない)
    @Volatile private var load = 0

    /**
     * Kept so onDestroy unregisters the receivers from the same manager that registered them.
     */
    var broadcastManager: LocalBroadcastManager? = null

    var targetID = -1L

    /**
     * These are the current shop filter and its label text. The label is kept as a string so
     * onViewCreated can restore it after the view is rebuilt.
     */
    var nowSelectedSScd = HomeAPIResponse.Myss.ALL
    var nowSelectedSSname = "全て表示▼"

    /**
     * A new adapter replaces this one on each completed refresh, and the current filter is applied
     * to it again there.
     */
    var rvAdapter: NotificationAdapter? = null

    var detailActivity: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // refreshNotificationList reaches the activity through this global to reload the badge, so
        // it is set before any reload can run.
        AppInfomation.mainActivity = activity as? MainActivity
        return inflater.inflate(R.layout.fragment_notification_list, container, false)
    }

    /**
     * On first display this follows the load started in onViewCreated. The second load resets the
     * list and bumps the load counter, so the results of the first one are discarded.
     */
    override fun onResume() {
        super.onResume()
        refreshNotificationList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navigationHeader = view.findViewById(R.id.navigationHeader)
        navigationHeader.backButtonVisible(true)
        navigationHeader.configVisible(true)
        navigationHeader.setConfigButtonAction {
            // The settings screen replaces root_frame in the parent fragment's child manager and
            // goes on the back stack. The tap is ignored until the home API response has arrived.
            val fragmentManager = parentFragment?.childFragmentManager

            fragmentManager?.let { manager ->
                val transaction: FragmentTransaction?
                transaction = manager.beginTransaction()
                transaction?.let{
                    homeAPI?.let{
                        AnalyticsManager.sendEvent("OshiraseList_MypageButton", mapOf("MOVED_MYPAGE" to "TAP"))
                        val settingFragment = SettingFragment.getInstance()
                        transaction.replace(R.id.root_frame, settingFragment)
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                }
            }
        }

        ssnameTextView = view.findViewById(R.id.viewText)

        bulkUpdateButton = view.findViewById(R.id.bulkUpdateButton)
        // The button stays disabled until bulkUpdateReadFlag finishes its reload on the main
        // thread. If the all-read request fails, it stays disabled until a retry succeeds or the
        // activity finishes.
        bulkUpdateButton.setOnClickListener {
            bulkUpdateButton.isEnabled = false
            bulkUpdateReadFlag()
        }
        bulkUpdateButton.isEnabled = true

        recyclerView = view.findViewById(R.id.listView)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Each row, the first included, gets a 12dp top offset. The value is converted to
                // pixels for the current context on every call.
                outRect.top = convertDp2Px(12f, context!!).toInt()
            }
        })

        // The Popinfo messages are updated first, so a message that just arrived is in local
        // storage before goDetailFromTargetId looks it up. That call then resets targetID to -1.
        if (targetID != -1L) {
            PopinfoUtilsAsync.updateMessages(context, object : PopinfoAsyncCallback<Boolean?>() {
                override fun onResponse(result: Boolean?) {
                    /* 通信結果 */
                    goDetailFromTargetId()
                }
            })
        }

        if (popinfoDetailReceiver == null) {
            popinfoDetailReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    intent?.let {
                        // The detail-type extra picks the source: none (older extras), "1" for a
                        // Popinfo id given as a string, "2" for an entry found by id and shop
                        // code, and "3" for a Braze card.
                        when(intent.getStringExtra(notificationDetailType)){
                            null -> {
                                // -1 is the default when the extra is absent. Only in that case
                                // are the serialized entry and the Braze id tried, and each of
                                // them opens its own screen if present.
                                targetID = intent.getLongExtra(popinfoMessageID, -1)
                                if (targetID != -1L) {
                                    goDetailFromTargetId()
                                }
                                else {
                                    (intent.getSerializableExtra(INTEC_MESSAGE) as? NotificationInfomation)?.let { instance ->
                                        goDetail(instance, null)
                                    }
                                    intent.getStringExtra(brazeMessageID)?.let { id ->
                                        getContentCard(id, false) { card ->
                                            card?.let {
                                                goDetail(getNotificationInformationForBraze(card), card)
                                            }
                                        }
                                    }
                                }
                            }
                            "1" -> {
                                intent.getStringExtra(messageID)?.let {
                                    // toLong throws NumberFormatException when the id text is not
                                    // numeric.
                                    targetID = it.toLong()
                                    goDetailFromTargetId()
                                }
                            }
                            "2" -> {
                                val id = intent.getStringExtra(messageID)
                                val sscd = intent.getStringExtra(notificationDetailSScd)
                                if (id != null && sscd != null) {
                                    // The lookup uses the cached API array. Before the
                                    // notification API has loaded, or when no entry matches both
                                    // id and shop code, nothing opens.
                                    val instance = getIntecNotification(id, sscd)
                                    if (instance != null) {
                                        goDetail(instance, null)
                                    }
                                }
                            }
                            "3" -> {
                                val id = intent.getStringExtra(messageID)
                                if (id != null) {
                                    getContentCard(id, true) { card ->
                                        card?.let {
                                            goDetail(getNotificationInformationForBraze(card), card)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (mainActivityTabSelectReceiver== null) {
                mainActivityTabSelectReceiver = object: BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent?) {
                        intent?.let {
                            // The receiver reloads only when the main activity reports page index
                            // 1. Any other index, or -1 for a missing extra, is ignored.
                            val selectPageIndex = intent.getIntExtra(selectPage, -1)
                            if (selectPageIndex == 1) {
                                refreshNotificationList()
                            }
                        }
                    }
                }
            }

            context?.let{
                broadcastManager = LocalBroadcastManager.getInstance(it)
                broadcastManager?.registerReceiver(mainActivityTabSelectReceiver!!, IntentFilter(mainActivityPageSelectEvent))
                broadcastManager?.registerReceiver(popinfoDetailReceiver!!, IntentFilter(goNotificationDetailEvent))
            }
        }

        // The load starts before the label is restored and the home request is made. All three
        // steps run on every view creation.
        accessNotificationAPI()
        ssnameTextView.text = nowSelectedSSname
        accessHomeAPI()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both receivers are unregistered here. The Braze subscription is removed through
        // the context when one is still attached.
        popinfoDetailReceiver?.let {
            broadcastManager?.unregisterReceiver(it)
        }
        mainActivityTabSelectReceiver?.let {
            broadcastManager?.unregisterReceiver(it)
        }
        context?.let {
            Braze.getInstance(it).removeSingleSubscription(contentCardsUpdatedSubscriber, ContentCardsUpdatedEvent::class.java)
        }
    }

    fun accessHomeAPI(){
        // The saved FirstCouponKey value is read only while a context with a package name is
        // attached. Otherwise it falls back to 1, the same default used for a missing key.
        val firstCoupon = if (context?.packageName != null) PreferenceManager.getDefaultSharedPreferences(context!!).getInt(FirstCouponKey, 1) else 1
        checkTakeOver {
            // The home request is sent only when checkTakeOver reports false.
            if (!it) {
                APIAccess.Access(HomeAPIConfig(firstCoupon)) { result ->
                    if (result.isSuccess) {
                        val response = result.getOrNull()!!
                        homeAPI = response
                        activity?.runOnUiThread {
                            // The shop selector click listener is installed only after a
                            // successful response, because the selector needs the response's myss
                            // list.
                            ssnameTextView.setOnClickListener {
                                // This check keeps a second selector from opening while one is
                                // already on top of an app task.
                                if (isShowedMyssSelectListActivity()) {
                                    return@setOnClickListener
                                }
                                AnalyticsManager.sendEvent("OshiraseButton", mapOf("SSSELECT" to "TAP"))
                                (activity as? MainActivity)?.mySSListSelect(response, nowSelectedSScd) {
                                    nowSelectedSScd = it
                                    rvAdapter?.selectMyss(nowSelectedSScd)

                                    if (nowSelectedSScd == HomeAPIResponse.Myss.OTHER) {
                                        ssnameTextView.text = "コスモ石油マーケティング▼"
                                    } else if (nowSelectedSScd != HomeAPIResponse.Myss.ALL) {
                                        for (info in response.myss) {
                                            if (info.code == nowSelectedSScd) {
                                                ssnameTextView.text = info.name + "▼"
                                                break
                                            }
                                        }
                                    } else {
                                        ssnameTextView.text = "全て表示▼"
                                    }
                                    nowSelectedSSname = ssnameTextView.text.toString()
                                }
                            }
                        }
                    }
                    // The global AppInfomation.error picks the path. A 503 finishes the activity
                    // after the error dialog; any other error counts a retry and calls
                    // accessHomeAPI again from the dialog.
                    result.onFailure { e ->
                        if (AppInfomation.error == 503) {
                            activity?.let {
                                it.defaultAPIError(e) { id, con ->
                                    activity?.finish()
                                }
                            }
                        } else {
                            AppInfomation.retryCount += 1
                            activity?.let {
                                it.defaultAPIError(e) { id, con ->
                                    accessHomeAPI()
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    fun accessNotificationAPI(){
        // Without a MainActivity, no load starts and the list is left as it was.
        val mainActivity = activity as? MainActivity ?: return
        // 一覧を隠す読み込みだけが待ち表示を出す (読み込み中に重なった読み込みは数えない)
        if (recyclerView.visibility == View.VISIBLE) mainActivity.setWaitView()
        // The list stays hidden until refresh shows it after all three sources have finished.
        recyclerView.visibility = View.INVISIBLE

        // A fresh list and cleared flags start each load, and the results of an earlier load that
        // arrive later are dropped rather than added to it. The three sources then run in parallel
        // and finish in any order.
        val current = notificationListLock.withLock {
            notificationList = ArrayList()
            isFanshipFinish = false
            isIntecFinish = false
            isBrazeFinish = false
            // The incremented value is captured as current. For example, if load is 3 and this
            // call makes it 4, callbacks still holding 3 find 3 != 4 and return without touching
            // the list.
            ++load
        }

        thread {
            // The SDK read happens before the lock is taken, so the lock is held only while items
            // are added.
            val messages = PopinfoUtils.getPopinfoAllMessages(context)
            notificationListLock.withLock {
                if (current != load) return@thread
                // Every Popinfo message is given shop code OTHER and flagged as HTML when its
                // content type is text/html.
                messages.forEach { message->
                    val instance = NotificationInfomation(
                        id = message.id.toString(),
                        message.title,
                        message.shop,
                        Date(message.sentTime),
                        message.read,
                        isPopinfo = true,
                        message.content,
                        HomeAPIResponse.Myss.OTHER,
                        message.category,
                        message.url,
                        (message.contentType == "text/html")
                    )
                    // The thread already holds the lock inside withLock. ReentrantLock lets
                    // addNotificationList take it again by raising the hold count, so this does
                    // not deadlock.
                    addNotificationList(instance)
                }

                refresh(true, isIntecFinish, isBrazeFinish)
            }
        }

        APIAccess.Access(NotificationAPIConfig()){result ->
            if (result.isSuccess) {
                // A response without an array still counts as this source finishing with no items,
                // so the gate is not left waiting on it.
                if (result.getOrNull()!!.notificationArray == null) notificationListLock.withLock {
                    if (current == load) refresh(isFanshipFinish, true, isBrazeFinish)
                }
                result.getOrNull()!!.notificationArray?.let { notifications ->
                    context?.let {
                        // Parsing runs on a new thread under the lock. When no context is
                        // attached, this load's API flag is never set, and the list stays hidden
                        // until another load.
                        thread {
                            notificationListLock.withLock {
                                if (current != load) return@thread
                                intecNotificaitons = notifications
                                notifications.forEach {
                                    val instance = NotificationInfomation(
                                        id = it.infocd,
                                        it.title,
                                        it.ssnm,
                                        stringToDate(it.updated_at, "yyyy/MM/dd HH:mm:ss")!!,
                                        it.read_status,
                                        isPopinfo = false,
                                        it.message,
                                        it.sscd,
                                        null,
                                        null,
                                        false
                                    )
                                    addNotificationList(instance)
                                }
                                refresh(isFanshipFinish, true, isBrazeFinish)
                            }
                        }

                        // This runs once the API array has arrived; it does not wait for the
                        // parsing thread above.
                        showNotificationInfoIds()
                    }
                }
            }

            result.onFailure {
                if (AppInfomation.error == 503) {
                    mainActivity.defaultAPIError(it) { id, con ->
                        activity?.finish()
                    }
                } else {
                    // A retry calls accessNotificationAPI, which starts a whole new load. The
                    // counter goes up, so the Popinfo and Braze results of this load are dropped
                    // and fetched again.
                    AppInfomation.retryCount += 1
                    mainActivity.defaultAPIError(it) { id, con ->
                        accessNotificationAPI()
                    }
                }
            }
        }

        thread {
            getContentCards { cards ->
                notificationListLock.withLock {
                    // The label returns from the callback lambda only, skipping this stale batch.
                    if (current != load) return@getContentCards
                    cards.forEach { card ->
                        if (notificationList.firstOrNull { it.id == card.id } == null && !card.isControl) {
                            val instance = getNotificationInformationForBraze(card)
                            addNotificationList(instance)
                        }
                    }
                    refresh(isFanshipFinish, isIntecFinish, true)
                }
            }
        }
    }

    /**
     * The message is looked up only in the SDK's local store. If it is not there, nothing opens,
     * but targetID is still reset to -1 so a later broadcast is not confused by it.
     */
    fun goDetailFromTargetId() {
        var instance: NotificationInfomation? = null
        PopinfoUtils.getPopinfoMessage(context, targetID)?.let { message ->
            instance = NotificationInfomation(
                id = message.id.toString(),
                message.title,
                message.shop,
                Date(message.sentTime),
                message.read,
                isPopinfo = true,
                message.content,
                HomeAPIResponse.Myss.OTHER,
                message.category,
                message.url,
                (message.contentType == "text/html")
            )
        }

        instance?.let {
            goDetail(it, null)
        }
        targetID = -1
    }

    /**
     * Sends the analytics event, then picks the screen on the UI thread. A category containing
     * "shaken_thanks" marks the entry read (Popinfo) or logs an impression (card) and switches to
     * tab 2 with a URL. For example, url x?y=1 becomes x?y=1&otoken= followed by the one-time
     * token and the versioning parameters. Any other entry opens the Popinfo, Braze or API detail
     * activity, chosen in that order.
     */
    fun goDetail(instance: NotificationInfomation, card: Card?) {
        AnalyticsManager.sendEvent("OshiraseButton", mapOf("MOVED_OSHIRASE_SHOSAI" to "TAP"))
        activity?.runOnUiThread {
            if (instance.category?.contains("shaken_thanks") == true) {
                if (instance.isPopinfo) {
                    // Popinfo ids were built with toString from a numeric id, so converting back
                    // to Long recovers the original.
                    PopinfoUtils.updateReadFlag(context, instance.id.toLong())
                } else {
                    card?.logImpression()
                }
                (activity as? MainActivity)?.selectTab(2, mapOf(OPENURL to  instance.url + "&otoken=" + AppInfomation.oneTimeToken + AppInfomation.versioningParams()))
            } else {
                if (detailActivity.compareTo(NotificationDetailActivity().javaClass.name) == 0) {
                    activity
                }

                if (instance.isPopinfo) {
                    val intent = Intent(context, NotificationDetailActivity::class.java)
                    intent.putExtra("id", instance.id.toString())
                    intent.putExtra("notification", NotificationDetail().getData(instance) as Serializable)
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
                    // the detail activity in the task, so repeated opens do not stack copies.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else if (instance.isBRAZE) {
                    val intent = Intent(context, NotificationDetailBrazeActivity::class.java)
                    intent.putExtra("notification", BrazeNotificationDetail().getData(instance) as Serializable)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)

                    // The impression is logged after the Braze detail screen has been started.
                    card?.logImpression()
                } else {
                    val intent = Intent(context, NotificationDetailIntecActivity::class.java)
                    intent.putExtra("id", instance.id.toString())
                    intent.putExtra("notification", NotificationDetail().getData(instance) as Serializable)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }

        }
    }

    /**
     * Replaced with a new list at the start of each load. Every read and write goes through
     * notificationListLock.
     */
    var notificationList: ArrayList<NotificationInfomation> = ArrayList()

    // Shared by the loader threads that fill and sort notificationList
    private val notificationListLock: Lock = ReentrantLock()

    /**
     * Callers already hold the lock, so this extra lock and unlock only raises and lowers the hold
     * count.
     */
    fun addNotificationList(item: NotificationInfomation) {
        val lock: Lock = notificationListLock
        lock.lock()
        try {
            notificationList.add(item)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Completion gate for the three loaders. Each loader passes true for its own source; the values
     * it passes for the other two are read outside the lock and may be stale, so a flag already
     * set stays set. The list is sorted and the adapter rebuilt only when all three are true, so
     * rows appear once, after every source has added its items. The whole check runs under the
     * lock so that adds and the sort do not interleave.
     */
    fun refresh(fanship: Boolean, intec: Boolean, braze: Boolean) {
        val lock: Lock = notificationListLock
        lock.lock()
        try {
            isFanshipFinish = isFanshipFinish || fanship
            isIntecFinish = isIntecFinish || intec
            isBrazeFinish = isBrazeFinish || braze

            if (isFanshipFinish && isIntecFinish && isBrazeFinish) {
                try {
                    // If the comparator throws, the failure is logged to Crashlytics and the list
                    // is shown in the order the sources added it.
                    Collections.sort(notificationList, NotificationInfomationComparator())
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().log("NotificationListFragment date sort exception : " + e)
                }

                // The list is copied while the lock is still held. The UI thread then works on a
                // fixed array, even if the next load replaces or fills the list.
                val items = notificationList.toTypedArray()
                activity?.runOnUiThread {
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    rvAdapter = NotificationAdapter(items) { noti ->
                        if (noti.isBRAZE) {
                            noti.card?.logClick()
                        }
                        goDetail(noti, noti.card)
                    }
                    recyclerView.adapter = rvAdapter
                    rvAdapter?.selectMyss(nowSelectedSScd)
                    // This pairs with the wait-view rule in accessNotificationAPI. Two overlapping
                    // loads produce one setWaitView and one removeWaitView, because only a hidden
                    // list triggers the removal.
                    if (recyclerView.visibility != View.VISIBLE) (activity as? MainActivity)?.removeWaitView()
                    recyclerView.visibility = View.VISIBLE
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Reloads the list and the home data, then asks the main activity to reload its badge.
     */
    fun refreshNotificationList(){
        accessNotificationAPI()
        accessHomeAPI()
        AppInfomation.mainActivity?.badgeReload()
    }

    /**
     * Matches on both infocd and sscd and maps the entry the same way the list load does. Returns
     * null when nothing is cached or nothing matches.
     */
    private fun getIntecNotification(id: String, sscd: String): NotificationInfomation? {
        return intecNotificaitons?.firstOrNull { it.infocd == id && it.sscd == sscd }?.let {
            NotificationInfomation(
                id = it.infocd,
                it.title,
                it.ssnm,
                stringToDate(it.updated_at, "yyyy/MM/dd HH:mm:ss")!!,
                it.read_status,
                isPopinfo = false,
                it.message,
                it.sscd,
                null,
                null,
                false
            )
        }
    }

    /**
     * The steps run in a fixed order: the server all-read request first, then on success every
     * unread Popinfo message is marked read on a worker thread, then every unviewed card is marked
     * viewed, and finally the list is reloaded and the button re-enabled. The button passes no
     * argument, so sscd is null.
     */
    private fun bulkUpdateReadFlag(sscd: String? = null) {
        AnalyticsManager.sendEvent("IkkatukidokuButton", mapOf("IKKATUKIDOKU" to "TAP"))
        bulkUpdateIntecNotification(sscd) {
            thread {
                PopinfoUtils.getPopinfoAllMessages(context).filter { !it.read }.forEach {
                    PopinfoUtils.updateReadFlag(context, it.id)
                }

                getContentCards {
                    it.filter { !it.viewed }.forEach {
                        it.viewed = true
                    }

                    // Views may only be touched on the main thread, and this callback does not run
                    // on it, so the reload is posted to the main looper.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        refreshNotificationList()
                        bulkUpdateButton.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * completion runs only after a successful response. A non-503 failure retries with the same
     * sscd and the same completion, so the completion runs once, after whichever attempt succeeds.
     */
    fun bulkUpdateIntecNotification(sscd: String?, completion: () -> Unit) {
        APIAccess.Access(NotificationAllReadAPIConfig(sscd)){result ->
            if (result.isSuccess) {
                completion()
            }

            result.onFailure { e ->
                if (AppInfomation.error == 503) {
                    activity?.let {
                        it.defaultAPIError(e) { id, con ->
                            activity?.finish()
                        }
                    }
                } else {
                    AppInfomation.retryCount += 1
                    activity?.let {
                        it.defaultAPIError(e) { id, con ->
                            bulkUpdateIntecNotification(sscd, completion)
                        }
                    }

                }
            }
        }
    }
    
    /**
     * Runs only when the app's manifest meta-data sets SHOW_NOTIFICATION_INFO_ID to true. Popinfo
     * ids are joined with newlines, so messages 10 and 11 give "10\n11", and the toast is posted
     * to the main thread.
     */
    private fun showNotificationInfoIds() {
        activity?.let {
            val app = it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA)
            if (app.metaData.getBoolean("SHOW_NOTIFICATION_INFO_ID")) {
                var ids = ""
                PopinfoUtils.getPopinfoAllMessages(context).forEach {
                    if (ids != "") {
                        ids += "\n"
                    }
                    ids += it.id
                }

                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    Toast.makeText(activity, ids, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Scans every app task and returns true when a top activity's class name contains
     * MyssSelectListActivity. A task with no top activity counts as an empty name.
     */
    fun isShowedMyssSelectListActivity(): Boolean {
        val service: ActivityManager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return service.appTasks.any {
            (it.taskInfo.topActivity?.className ?: "").contains("MyssSelectListActivity")
        }
    }
}
