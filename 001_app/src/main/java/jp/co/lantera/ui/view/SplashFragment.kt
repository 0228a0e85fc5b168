/*
 * Shows the splash layout, records a splash event, and chains setup steps through AppUtils.execute
 * callbacks before navigating home. Non-dev builds run a version check first. Every build then
 * runs checkFirstRun, then initTracking, whose AppApiRequest callback calls onViewReady.
 * FlagHolder carries whether this launch counts as an app update.
 */
package jp.co.lantera.ui.view

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.api.AppApiRequest
import app.api.VersionApiConfig
import app.callbacks2.FlagHolder
import app.callbacks2.SplashFragmentBase
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.image.BuildType
import app.image.buildType
import androidx.preference.PreferenceManager as PreferenceUtils
import app.util.AppUtils
import com.appsflyer.AppsFlyerLib
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.quavalor.popinfo.sdk.Popinfo
import kotlinx.coroutines.launch

class SplashFragment : SplashFragmentBase() {
    override val viewModel: BaseViewModel by viewModels()

    /**
     * Read once, when the fragment is constructed.
     */
    private val isDevBuild: Boolean = AppUtils.buildType == BuildType.DEV

    lateinit var sp: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_splash, container, false)
            ?: throw NullPointerException("rootView")
        return rootView as RelativeLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // sp must be set here before checkFirstRun reads it, because reading a lateinit property
        // first would throw.
        sp = PreferenceUtils.getDefaultSharedPreferences(requireContext())

        val previousTsid = AppPreferences.cachedTsid
        AppPreferences.putValue(false, "isFirstExeisUpdate")
        EventTracker.sendSimpleEvent("SPLASH")

        if (!isDevBuild) {
            AppUtils.execute(
                VersionApiConfig()
            ) { checkFirstRun { initTracking() } }
        } else {
            checkFirstRun { initTracking() }
        }
    }

    fun checkFirstRun(onInitialized: (FlagHolder) -> Unit) {
        // If FIRSTRUN is true, the launch counts as an update and the callback runs at once. If
        // there is no tsid, it counts as no update and the callback runs at once. Otherwise
        // FIRSTRUN is stored, AppApiRequest(0) runs and its callback follows, with isAppUpdate
        // left unchanged.
        val isFirstRun = sp.getBoolean("FIRSTRUN", false)
        if (isFirstRun) {
            FlagHolder.isAppUpdate = true
            onInitialized(FlagHolder)
        } else if (AppPreferences.tsid == null) {
            FlagHolder.isAppUpdate = false
            onInitialized(FlagHolder)
        } else {
            val pref = PreferenceUtils.getDefaultSharedPreferences(requireContext())
            pref?.edit()?.putBoolean("FIRSTRUN", true)?.apply()

            AppUtils.execute(
                AppApiRequest(0)
            ) { onInitialized(FlagHolder) }
        }
    }

    fun initTracking() {
        val previousTsid = AppPreferences.cachedTsid
        // A missing popinfo ID becomes an empty string here but is passed to AppsFlyer as null.
        AppPreferences.changeBrazeUser(Popinfo.getPopinfoId(requireContext()) ?: "")
        AppsFlyerLib.getInstance().setCustomerUserId(Popinfo.getPopinfoId(requireContext()))
        AppUtils.execute(
            AppApiRequest(0)
        ) { onViewReady(this) }
    }

    companion object {
        @JvmStatic
        fun onViewReady(fragment: SplashFragment) {
            // The callback may arrive after the fragment is detached or its view is destroyed.
            // viewLifecycleOwner throws without a view, so those cases return here.
            if (!fragment.isAdded || fragment.view == null) return

            fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.findNavController().navigate(R.id.homeFragment)
            }
        }
    }
}
