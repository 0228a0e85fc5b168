/*
 * A settings screen that, on every resume, fetches user info from the API behind a wait view.
 * Depending on the result, it either builds a menu list or shows a take-over dialog that ends the
 * activity. Each menu row comes from ENVIRONMENT.getEtcSettingMenu() and is matched to its action
 * by its exact label. Actions push child fragments onto the parent's child fragment manager, open
 * external intents, or show dialogs. A local broadcast receiver, registered in onViewCreated and
 * unregistered in onDestroy, pops the parent's back stack to "root" when page 0 or 2 is
 * reselected. Location permission results choose a web page to open, and a null AppInfomation.tsid
 * stops both that path and the resume path with a dialog.
 */
package jp.co.lantera.Home

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.VersionInfomationFragment
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppActivityLifecycleCallbacks
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.mainActivityPageReSelectEvent
import jp.co.lantera.common.selectPage
import jp.co.lantera.common.showActivityNotFoundDialog
import jp.co.lantera.common.showTsidIsNullDialog
import jp.co.lantera.common.simpleDialog
import jp.co.lantera.customView.ListCell
import jp.co.lantera.customView.ListSection
import jp.co.lantera.customView.NavigationHeader
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettings
import unnamed.ENVIRONMENT

class SettingFragment : CommonFragment() {
    /**
     * Kept so that onDestroy unregisters the receiver from the same manager instance; it stays
     * null if no context was available at registration.
     */
    var broadcastManager: LocalBroadcastManager? = null
    var header: NavigationHeader? = null
    /**
     * Built once; the null check in onViewCreated stops a second registration when the view is
     * recreated.
     */
    var mainActivityTabSelectReceiver: BroadcastReceiver? = null

    companion object {

        /**
         * Request codes matched in onRequestPermissionsResult to pick which page to open.
         */
        const val SS_CHANGE_LOCATION_REQUEST_PERMISSION = 10000
        const val SS_ADD_LOCATION_REQUEST_PERMISSION = 10001

        fun getInstance(): SettingFragment {
            return SettingFragment()
        }

        const val MAIL_ADDRESS = "inquiry@support.example"
        /**
         * Contains the literal token popinfoId, which is replaced with AppInfomation.popinfoID
         * when the mail intent is built.
         */
        const val MAIL_BODY_TEXT =
            """お問い合わせの際は、下記お客様情報につき必ずご記入お願いいたします。ご記入が無い場合、適切なご対応が難しい場合がございます。
ウイルスソフト、迷惑メール対策設定、携帯キャリアのセキュリティ設定のため、弊社からのメールが正しく届かないことがございます。設定をご確認いただき、以下のドメインを受信できるように設定してください。
＠support.example

(*)は必須項目です。お問い合わせに円滑にお答えするため、よろしければ必須項目以外もご入力ください。
[ お客様コード(*編集しないで下さい) ]：popinfoId
[ お名前(*) ]：
[ お名前ふりがな(*)]：
[ 電話番号(*) ]：
[ 生年月日(*)]：西暦　年　月　日
[ 住所 ]：
[ ご利用ＳＳ名 ]：
[ ご利用日時 ]：西暦　年　月　日
[ お問い合わせ内容(*) ]：
"""
        const val MAIL_SUBJECT_TEXT = "カーライフスクエアアプリ問い合わせメール"
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Without a tsid nothing is opened: the dialog is shown and the permission result is
        // dropped.
        if(AppInfomation.tsid==null){
            activity?.let {
                it.showTsidIsNullDialog()
            }
            return
        }

        // getOrNull(0) makes an empty grantResults array count as denied, so it falls to
        // myssSettingURL(4). An unknown request code yields an empty string, which is still handed
        // to WebViewFragment.
        val url = when (requestCode) {
            SS_CHANGE_LOCATION_REQUEST_PERMISSION -> if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                ENVIRONMENT.getTheCardDomain() + "/BCL0822.aspx?tsid=${AppInfomation.tsid}&ot=${AppInfomation.oneTimeToken}&frm=mypage"
            } else {
                WebViewFragment.myssSettingURL(4)
            }
            SS_ADD_LOCATION_REQUEST_PERMISSION -> if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                "https://assets.example/html/b09_2.html"
            } else {
                WebViewFragment.myssSettingURL(4)
            }
            else -> ""
        }
        (parentFragment)?.childFragmentManager?.beginTransaction()?.let {
            it.replace(
                R.id.root_frame,
                WebViewFragment.getFragment(url, true)
            )
            it.addToBackStack(null)
            it.commit()
        }

    }

    override fun onResume() {
        super.onResume()
        // The list stays hidden on every resume until showPage makes it visible after a successful
        // user-info call.
        view?.findViewById<ScrollView>(R.id.scrollView)?.visibility = View.INVISIBLE

        if(AppInfomation.tsid==null){
            activity?.let {
                it.showTsidIsNullDialog()
            }
        }else{
            // The completion runs from the API callback, so UI work is posted with runOnUiThread.
            // A take-over response shows the dialog instead of the page.
            this.getUserInfoApi {
                if(!it.isTakeOver()){
                    (activity)?.runOnUiThread{
                        this.showPage()
                    }
                }else{
                    (activity)?.runOnUiThread {
                        showTakeOverDialog()
                    }
                }
            }
        }


    }

    override fun onPause() {
        super.onPause()

        //deeplink読み終えるとnullにする
        AppInfomation.clearDeeplink()
    }

    override fun onDestroy() {
        // Unregistered before the reference is cleared, because afterwards there is nothing left
        // to unregister.
        mainActivityTabSelectReceiver?.let {
            broadcastManager?.unregisterReceiver(it)
        }
        mainActivityTabSelectReceiver = null
        super.onDestroy()
    }

    /**
     * Shows the wait view and calls the user-info API. On success it removes the wait view and
     * passes the response to completion. On failure it shows defaultAPIError: after a 503 the
     * dialog button finishes the activity. Otherwise retryCount is increased and the button calls
     * this method again with the same completion, so each retry shows its own wait view.
     */
    private fun getUserInfoApi(completion:(UserInfoAPIResponse)->Unit ) {

        val mainActivity = (activity) as? MainActivity
        mainActivity?.setWaitView()
        APIAccess.Access(UserInfoAPIConfig()) {
            it.onSuccess { response ->
                mainActivity?.runOnUiThread {
                    mainActivity.removeWaitView()
                }
                completion.invoke(response)
            }
            it.onFailure { failureException ->
                if (AppInfomation.error == 503) {
                    mainActivity!!.defaultAPIError(
                        failureException,
                        DialogInterface.OnClickListener { _, _ ->
                            activity?.finish()
                        })
                } else {

                    AppInfomation.retryCount = AppInfomation.retryCount + 1

                    mainActivity!!.defaultAPIError(
                        failureException,
                        DialogInterface.OnClickListener { _, _ ->

                            this.getUserInfoApi(completion)
                        })
                }
                // Reached in both failure branches, after the error dialog has been requested.
                mainActivity.runOnUiThread {
                    mainActivity.removeWaitView()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logs the screen view each time the view is created, not each time it resumes.
        AnalyticsManager.sendScreen(activity, "MYPAGE")

        // 全体画面でタブが選択された時の通知を受ける
        if (mainActivityTabSelectReceiver == null) {
            mainActivityTabSelectReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Both reads default to -1, and a null intent yields null, so anything other
                    // than page 0 or 2 returns here. Example: selectPage=2 gives 2!=0 true but
                    // 2!=2 false, so it goes on; selectPage=1 returns.
                    if (intent?.getIntExtra(selectPage, -1) != 0 && intent?.getIntExtra(
                            selectPage,
                            -1
                        ) != 2
                    ) return
                    // The receiver can fire while the parent is not added, and its child manager
                    // must not be touched then.
                    if (parentFragment?.isAdded != true) return

                    parentFragment?.childFragmentManager?.let {
                        try {
                            // Flag 0 pops the entries above the one named "root" and keeps that
                            // entry; any exception from the pop is ignored.
                            it.popBackStack("root", 0)
                        } catch (e: Exception) {

                        }
                    }

                }
            }

            // With a null context the receiver is built but not registered, and because the field
            // is now non-null, later views do not try again.
            context?.let {
                broadcastManager = LocalBroadcastManager.getInstance(it)
                broadcastManager?.registerReceiver(
                    mainActivityTabSelectReceiver!!,
                    IntentFilter(mainActivityPageReSelectEvent)
                )
            }
        }

        //レイアウトsetup
        view.findViewById<ScrollView>(R.id.scrollView).visibility = View.INVISIBLE

    }

    private fun showPage() {
        // Returns when the view is already gone by the time the API callback reaches the UI
        // thread.
        val rootView = (view ?: return)
        rootView.findViewById<ScrollView>(R.id.scrollView)?.visibility = View.VISIBLE
        header = rootView.findViewById<NavigationHeader>(R.id.navigationHeader).also {
            // The header's back button pops the parent's child back stack, the same stack the menu
            // actions push onto.
            it.setBackButtonAction {
                (parentFragment)?.childFragmentManager?.popBackStack()
            }
        }


        val listschikaku = rootView.findViewById<LinearLayout>(R.id.menuList).also {
            // Clearing first makes each resume rebuild the rows instead of appending duplicates.
            it.removeAllViews()
        }

        listschikaku.addView(ListSection(context, "その他"))
        // Labels are compared by exact string; a label with no matching branch still adds a row
        // that does nothing when tapped.
        ENVIRONMENT.getEtcSettingMenu().forEach { menuItem ->
            listschikaku.addView(ListCell(context, menuItem, {


                when (menuItem) {

                    "tsid" -> {

                        this.activity?.let {
                            // Shows an empty message when tsid is null.
                            it.simpleDialog("tsid", AppInfomation.tsid ?: "", "はい")
                        }
                    }

                    "お知らせ設定" -> {
                        startActivity(
                            Intent(
                                this.activity!!, PopinfoSettings::class.java
                            )
                        )
                    }
                    "規約類" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_RIYOKIYAKU" to "TAP")
                        )
                        // Opened as an ACTION_VIEW intent, so an external handler such as a
                        // browser shows the page, not this app's WebViewFragment.
                        val uri: Uri =
                            Uri.parse(ENVIRONMENT.getWebviewDomain_2() + "/terms_of_use.html")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    "プライバシーポリシー" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_PRIVACY" to "TAP")
                        )
                        val uri: Uri =
                            Uri.parse(ENVIRONMENT.getWebviewDomain_2() + "/privacy_policy.html")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    "よくあるご質問" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_FAQ" to "TAP")
                        )
                        // The FAQ URL gets the popinfo id appended as a query parameter.
                        val uri: Uri =
                            Uri.parse(ENVIRONMENT.getFAQUrl() + "?popinfo_id=" + Popinfo.getPopinfoId(context))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    "ユーザーサポートサイト" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_SUPPORT" to "TAP")
                        )
                        val uri: Uri =
                            Uri.parse(ENVIRONMENT.getSupportUrl())
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    "問い合わせ" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_MAIL" to "TAP")
                        )
                        // ACTION_SENDTO with a bare mailto: data URI limits handlers to mail apps;
                        // the recipient, subject and filled-in body travel as extras.
                        val intent =
                            Intent(
                                Intent.ACTION_SENDTO

                            ).apply {

                                val mailAddress = MAIL_ADDRESS
                                val mailSubject = MAIL_SUBJECT_TEXT
                                val mailBodyText = MAIL_BODY_TEXT.replace(
                                    "popinfoId",
                                    AppInfomation.popinfoID
                                )

                                data = Uri.parse("mailto:")
                                putExtra(Intent.EXTRA_EMAIL, arrayOf(mailAddress))
                                putExtra(Intent.EXTRA_SUBJECT, mailSubject)
                                putExtra(Intent.EXTRA_TEXT, mailBodyText)
                            }
                        // When no app can handle the mail intent, a dialog is shown instead of
                        // letting the exception escape.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            activity?.let {
                                it.showActivityNotFoundDialog()
                            }
                        }
                    }
                    "バージョン情報" -> {
                        AnalyticsManager.sendEvent(
                            "MypageButton",
                            mapOf("MOVED_VERSION" to "TAP")
                        )
                        (parentFragment)?.childFragmentManager?.beginTransaction()?.let {
                            it.replace(
                                R.id.root_frame,
                                VersionInfomationFragment()
                            )
                            it.addToBackStack(null)
                            it.commit()
                        }
                    }


                }
                // Only ends the click lambda; each branch above has already done its work.
                return@ListCell
            }))
        }

    }




    /**
     * Shows a dialog with no title. Its OK button sets AppActivityLifecycleCallbacks.takeOver
     * before finishing the activity, so the flag is set before the activity goes away.
     */
    private fun showTakeOverDialog(){
        activity?.let {context ->
            val message = context.getString(R.string.message_take_over)
            context.simpleDialog("",message,"OK"){_,_ ->
                AppActivityLifecycleCallbacks.takeOver = true

                context.finish()
            }
        }
    }
}
