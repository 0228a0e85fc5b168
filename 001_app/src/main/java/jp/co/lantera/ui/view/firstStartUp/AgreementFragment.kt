/*
 * Shows the terms-of-use screen at first startup and decides where the user goes after agreeing.
 * onCreateView builds the layout, checks for three required child views and stores them in
 * `layouts`, and reads `privacyPolicyChanged` from the arguments. onViewCreated sets up the shared
 * toolbar, may send a request when the privacy policy changed, sends a tracking event and attaches
 * an `AgreementResultHandler` to each button. agree either navigates, through the view lifecycle
 * scope, or sends an API request, depending on whether `appFlyerMySS` is empty. onViewCreated
 * needs onCreateView to have filled `layouts` first, because it reads it with `!!`.
 */
package jp.co.lantera.ui.view.firstStartUp

import app.mainthread.ActionLambda
import app.callback.CallbackDispatcher
import app.config.AgreementUrlApiConfig
import app.ui.binding.IncludeToolbarBinding
import app.api.AppApiRequest
import app.api.HttpMethod
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.startup.AgreementResultHandler
import app.startup.AgreementErrorHandler
import android.content.BroadcastReceiver
import app.startup.StartupBaseFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.image.setOnSingleClickListener
import com.appsflyer.AppsFlyerLib
import app.startup.FragmentAgreementBinding
import androidx.viewbinding.ViewBindings
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import android.Manifest
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.AgreementViewModel
import jp.quavalor.popinfo.sdk.Popinfo
import kotlinx.coroutines.launch
import app.util.AppUtils

/**
 * 利用規約画面
 */

class AgreementFragment : StartupBaseFragment() {

    /**
     * Created lazily on first access and returned both by viewModel() and by the
     * `agreementViewModel` getter, so both give the same instance.
     */
    private val viewModel: AgreementViewModel by viewModels()

    override fun viewModel(): AgreementViewModel {
        return viewModel
    }


    /**
     * Each required child is looked up in a fixed order. The first lookup that returns null stops
     * the chain and ends in the NullPointerException below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_agreement, container, false)
        // 見つからなかったビューのIDをエラーメッセージに使う
        var missingId = 2131361899
        // `missingId` always holds the ID of the lookup about to run, so if this lookup fails, the
        // exception names this view.
        val agreementButton = ViewBindings.findChildViewById<LinearLayout>(view, 2131361899) as LinearLayout?
        if (agreementButton != null) {
            missingId = 2131362542
            val privacyButton = ViewBindings.findChildViewById<LinearLayout>(view, 2131362542) as LinearLayout?
            if (privacyButton != null) {
                missingId = 2131362754
                val useButton = ViewBindings.findChildViewById<LinearLayout>(view, 2131362754) as LinearLayout?
                if (useButton != null) {
                    // The cast assumes the root of the layout is a LinearLayout. Any other root
                    // would throw ClassCastException instead of the missing-view error.
                    val rootView = view as LinearLayout
                    val g = FragmentAgreementBinding()
                    g.a = rootView
                    g.b = agreementButton
                    g.c = privacyButton
                    g.d = useButton
                    layouts = g
                    val args = arguments
                    // If there are no arguments, or the key is missing, the value is false, and
                    // onViewCreated then skips the privacy-policy request.
                    privacyPolicyChanged = args?.getBoolean("privacyPolicyChangesKey") ?: false
                    val binding = layouts!!
                    return binding.a as LinearLayout

                }
            }
        }
        // Reached only when one of the three lookups returned null. `getResourceName` turns the
        // saved ID into its resource name for the message.
        val missingName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(missingName))
    }

    var layouts: FragmentAgreementBinding? = null
    var privacyPolicyChanged = false
    var dialogRequest: BroadcastReceiver? = null
    var lastRequest: BroadcastReceiver? = null

    // 位置情報の許可の結果は CallbackDispatcher 10 が agree に渡す
    @Suppress("UNCHECKED_CAST")
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        CallbackDispatcher(10, this) as ActivityResultCallback<Map<String, Boolean>>
    )

    // 合体した処理（app.mainthread / app.exception の ActionLambda）が見る名前
    val agreementViewModel: AgreementViewModel get() = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar lives in the activity's `owner_container`, not in this fragment's layout, so
        // it is looked up through requireActivity().
        val container = requireActivity().findViewById<View>(R.id.owner_container)
        val toolbar = IncludeToolbarBinding.bind(container)

        val titleLayout = toolbar.titleText as TextView
        titleLayout.visibility = 0
        (toolbar.primaryIcon as ImageView).visibility = 8
        (toolbar.secondaryIcon as ImageView).visibility = 8
        (toolbar.primaryMenu as LinearLayout).visibility = 8
        (toolbar.secondaryMenu as LinearLayout).visibility = 8
        (toolbar.divider as View).visibility = 0

        titleLayout.text = getText(R.string.menu_about_app)

        // The request runs only when the argument flag is set and no fragment tagged
        // "privacyDialog" is attached yet, so a second dialog request is not started while one is
        // shown.
        if (privacyPolicyChanged && parentFragmentManager.findFragmentByTag("privacyDialog") == null) {
            val onDialogResult = AgreementResultHandler(this, 1)
            val request = AgreementUrlApiConfig(4, false)
            request.method = HttpMethod.GET
            AppUtils.execute(request, ActionLambda(onDialogResult, 9, this))
        }
        EventTracker.sendSimpleEvent("RIYOUKIYAKU")


        // All three buttons share one handler class and differ only in the number passed with the
        // fragment. This code needs `layouts` to be non-null, which holds only after a successful
        // onCreateView.
        val viewBinding = layouts!!
        val agreementButton = viewBinding.b as LinearLayout
        agreementButton.setOnSingleClickListener(AgreementResultHandler(this, 2))


        val viewBinding2 = layouts!!
        val privacyButton = viewBinding2.c as LinearLayout
        privacyButton.setOnSingleClickListener(AgreementResultHandler(this, 3))


        val viewBinding3 = layouts!!
        val useButton = viewBinding3.d as LinearLayout
        useButton.setOnSingleClickListener(AgreementResultHandler(this, 4))
    }


    /**
     * Stores the Popinfo ID, or an empty string when it is null, and sets `cachedStatus` to true.
     * It then sends `AppApiRequest(0)` with an `ActionLambda` that carries this fragment and the
     * context.
     */
    fun registerPopinfo(con: Context) {
        val prefsName = AppPreferences.prefsName
        val popinfoId = Popinfo.getPopinfoId(con)
        AppPreferences.setPopinfoId(popinfoId ?: "")
        viewModel().cachedStatus.value = true
        AppUtils.execute(AppApiRequest(0), ActionLambda(this, 8, con))
    }


    /**
     * `showStarpoint` is used only in the branch where `appFlyerMySS` is not empty; there it is
     * passed on to `AgreementErrorHandler`.
     */
    fun agree(showStarpoint: Boolean) {

        val app = MainApplication.instance

        // This is an exact, case-sensitive match against "". A null `appFlyerMySS` does not match
        // it, so null takes the else branch, where `?: ""` then sends "" in its place.
        if (MainApplication.instance.appFlyerMySS.equals("", ignoreCase = false)) {
            if (AppPreferences.getBoolean2("isFirstExeisUpdate")) {
                // firstRun and navigateToLocationPermission are suspend functions, so they must
                // run in a coroutine. Tying it to the view lifecycle cancels the navigation if the
                // view is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    firstRun()
                }

            } else {
                viewLifecycleOwner.lifecycleScope.launch {
                    navigateToLocationPermission()
                }
            }
        } else {

            // `cachedStatus` is set before the request is sent, and the handler receives the
            // result later.
            viewModel().cachedStatus.value = true

            val x = MainApplication.instance
            val x_applicationContext = x.applicationContext
            val tagValue = Popinfo.getPopinfoId(x_applicationContext)
            // The AppsFlyer customer user ID is set to the Popinfo ID before the request below is
            // sent.
            AppsFlyerLib.getInstance().setCustomerUserId(tagValue)

            val request = AppApiRequest(1, 1, MainApplication.instance.appFlyerMySS ?: "", false)
            AppUtils.execute(request, AgreementErrorHandler(this, showStarpoint))


        }
    }

    // 更新した利用者：初回起動を済ませてホームへ
    suspend fun firstRun() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the "FIRSTRUN" flag can already be read when home opens.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("FIRSTRUN", true).apply()
        findNavController().navigate(R.id.homeFragment)
    }

    // 新しい利用者：データ設定（引き継ぎ）のページへ
    suspend fun navigateToLocationPermission() {
        findNavController().navigate(R.id.dataSetupFragment)
    }




}
