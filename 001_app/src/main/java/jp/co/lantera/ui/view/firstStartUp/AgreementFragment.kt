package jp.co.lantera.ui.view.firstStartUp

import A5.RequestCallback
import B1.CallbackDispatcher
import D.ApiRequest
import app.ui.binding.IncludeToolbarBinding
import J4.CarLifeApiRequest
import app.api.HttpMethod
import K4.AppPreferences
import K4.EventTracker
import R4.AgreementCallbacks
import R4.AgreementErrorHandler
import R4.AgreementReceiver
import R4.StartupBaseFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Z_2
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.image.setOnSingleClickListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.z_2
import j2.FragmentUtils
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

    private val viewModel: AgreementViewModel by viewModels()

    override fun viewModel(): AgreementViewModel {
        return viewModel
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_agreement, container, false)
        // 見つからなかったビューのIDをエラーメッセージに使う
        var missingId = 2131361899
        val agreementButton = FragmentUtils.findChildViewById(view, 2131361899) as LinearLayout?
        if (agreementButton != null) {
            missingId = 2131362542
            val privacyButton = FragmentUtils.findChildViewById(view, 2131362542) as LinearLayout?
            if (privacyButton != null) {
                missingId = 2131362754
                val useButton = FragmentUtils.findChildViewById(view, 2131362754) as LinearLayout?
                if (useButton != null) {
                    val rootView = view as LinearLayout
                    val g = z_2()
                    g.a = rootView
                    g.b = agreementButton
                    g.c = privacyButton
                    g.d = useButton
                    layouts = g
                    val args = arguments
                    privacyPolicyChanged = args?.getBoolean("privacyPolicyChangesKey") ?: false
                    val binding = layouts!!
                    return binding.a as LinearLayout

                }
            }
        }
        val missingName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(missingName))
    }

    var layouts: z_2? = null
    var privacyPolicyChanged = false
    var dialogRequest: AgreementReceiver? = null
    var lastRequest: AgreementReceiver? = null

    val activityLauncher = registerForActivityResult(Z_2(1), CallbackDispatcher(10, this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

        if (privacyPolicyChanged && parentFragmentManager.findFragmentByTag("privacyDialog") == null) {
            val onDialogResult = AgreementCallbacks(this, 1)
            val request = ApiRequest(4, false)
            request.method = HttpMethod.GET
            AppUtils.execute(request, RequestCallback(onDialogResult, 9, this))
        }
        EventTracker.sendSimpleEvent("RIYOUKIYAKU")


        val viewBinding = layouts!!
        val agreementButton = viewBinding.b as LinearLayout
        agreementButton.setOnSingleClickListener(AgreementCallbacks(this, 2))


        val viewBinding2 = layouts!!
        val privacyButton = viewBinding2.c as LinearLayout
        privacyButton.setOnSingleClickListener(AgreementCallbacks(this, 3))


        val viewBinding3 = layouts!!
        val useButton = viewBinding3.d as LinearLayout
        useButton.setOnSingleClickListener(AgreementCallbacks(this, 4))
    }


    fun registerPopinfoId(con: Context) {
        val prefsName = AppPreferences.prefsName
        val popinfoId = Popinfo.getPopinfoId(con)
        AppPreferences.setPopinfoId(popinfoId ?: "")
        viewModel().cachedStatus.value = true
        AppUtils.execute(CarLifeApiRequest(0), RequestCallback(this, 8, con))
    }


    fun agree(showStarpoint: Boolean) {

        val app = MainApplication.instance

        if (AppUtils.getInstance().registeredId.equals("", ignoreCase = false)) {
            if (AppPreferences.getBoolean2("isFirstExeisUpdate")) {
                viewLifecycleOwner.lifecycleScope.launch {
                    firstRun()
                }

            } else {
                viewLifecycleOwner.lifecycleScope.launch {
                    navigateToLocationPermission()
                }
            }
        } else {

            viewModel().cachedStatus.value = true

            val x = AppUtils.getInstance()
            val x_applicationContext = x.applicationContext
            val tagValue = Popinfo.getPopinfoId(x_applicationContext)
            AppsFlyerLib.getInstance().setCustomerUserId(tagValue)

            val request = CarLifeApiRequest(1, 1, AppUtils.getInstance().registeredId ?: "", false)
            AppUtils.execute(request, AgreementErrorHandler(this, showStarpoint))


        }
    }




}
