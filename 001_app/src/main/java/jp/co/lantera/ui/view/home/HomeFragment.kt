/*
 * Runs the home screen. It inflates the view binding, sets up the activity's shared toolbar, wires
 * tap handlers for the menu, notification, payment and card buttons, and observes HomeViewModel
 * LiveData to show badges, card images, messages and banners. Each change of the repository's best
 * MySS reloads the banners: loadBanners fetches a JSON config, filters it by shop code, loads
 * bitmaps through a file cache in the cache directory, installs a ViewPager2 adapter, and starts a
 * main-looper Handler that moves to the next page every 5 seconds. A view-lifecycle observer
 * clears that Handler. The companion object exposes static wrappers so helpers in other packages
 * can call back into the fragment.
 */
package jp.co.lantera.ui.view.home

import app.engagement.AppPreferences
import app.engagement.EventTracker
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.coupon2.StoreBanner
import databinding.HomeBinding
import app.image.setOnSingleClickListener
import app.webview.BaseFragment
import app.webview.LoadingDialog
import app.home2.PointSelectDialogFragment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.LinkedList
import jp.co.lantera.BuildConfig
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.HomeViewModel
import jp.co.lantera.ui.viewmodel.MySSViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import androidx.preference.PreferenceManager
import androidx.navigation.NavController
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import android.widget.Toast
import app.coupon2.StoreListAdapter
import app.home2.HomeClickHandler
import app.home2.PointSelectAction
import app.home2.UpdateDialogClickListener
import app.home2.fetchConfig
import app.home2.fetchSettings
import app.home2.handleDeepLink
import app.api.model.Carwash
import jp.co.lantera.SplashActivity
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.MainViewModel
import unnamed.ENVIRONMENT
import weburl.UrlBuilder
import app.ui.binding.IncludeToolbarBinding

class HomeFragment : BaseFragment() {

    val homeViewModel: HomeViewModel by viewModels()

    /**
     * Scoped to this fragment, unlike sharedViewModel, which the host activity shares with its
     * other fragments.
     */
    val mySsViewModel: MySSViewModel by viewModels()
    // 画面が共有するビューモデル（ベストマイ SS）
    val sharedViewModel: MainViewModel by activityViewModels()
    /**
     * Set in onCreateView. Reading binding before that point throws because of the !! assertion.
     */
    private var _binding: HomeBinding? = null
    val binding get() = _binding!!

    /**
     * Created lazily on the main looper by loadBanners and then reused on every reload, so there
     * is a single queue whose pending banner runnable can be cleared.
     */
    var handler: Handler? = null
    /**
     * Remembers the callback registered by the latest loadBanners run so that the next run can
     * unregister it first and avoid stacking indicator updaters.
     */
    private var bannerPageCallback: ViewPager2.OnPageChangeCallback? = null
    private var isLoadedBanner = false
    // バナーの自動送りを始めた（HomeBannerSetup）
    var bannersLoaded = false
    /**
     * Holds the most recently shown point dialog; each call to showPointCardDialog replaces it
     * with a fresh instance.
     */
    var pointCardDialog: PointSelectDialogFragment? = null

    /**
     * Supplies homeViewModel to BaseFragment as this screen's view model.
     */
    override fun viewModel(): BaseViewModel = homeViewModel

    /**
     * Finds the dialog by the same "loading" tag that showProgressBar uses. A failure to dismiss
     * is logged instead of propagated.
     */
    fun hideProgressBar() {
        val fragment = parentFragmentManager.findFragmentByTag("loading")
        if (fragment is DialogFragment) {
            try {
                fragment.dismiss()
            } catch (e: IllegalStateException) {
                Log.w("HomeFragment", "Failed to dismiss loading dialog: " + e.message)
            }
        }
    }

    /**
     * The tag lookup stops a second loading dialog from being stacked. show can fail with
     * IllegalStateException, for example after the manager has saved its state; that failure is
     * only logged.
     */
    fun showProgressBar() {
        try {
            if (parentFragmentManager.findFragmentByTag("loading") == null) {
                LoadingDialog().show(parentFragmentManager, "loading")
            }
        } catch (e: IllegalStateException) {
            Log.w("HomeFragment", "Failed to show loading dialog: " + e.message)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = HomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // BaseFragment.onDestroyView is final, so the banner rotation is stopped when the view's
        // lifecycle ends; the next view restarts it from loadBanners.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Passing null removes every pending callback and message, including the
                // self-reposting banner runnable, so the carousel stops with the view.
                handler?.removeCallbacksAndMessages(null)
            }
        })
        // The toolbar belongs to the activity layout rather than to this fragment's binding, so it
        // is bound from the activity's view; the visibility settings below switch it into its
        // home-screen layout.
        val tool = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.includeToolbar))

        tool.ivLeft.visibility = View.VISIBLE
        tool.icPointCard.visibility = View.VISIBLE
        tool.llMiddle.visibility = View.VISIBLE
        tool.ivRight.visibility = View.GONE
        tool.tvTitle.visibility = View.GONE
        tool.divider.visibility = View.GONE
        tool.icPointCard.setOnSingleClickListener {
            showPointCardDialog()
        }
        // FIRSTRUN is written as true each time this view is created.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val firstRun = sharedPref?.edit()?.putBoolean("FIRSTRUN", true)
        firstRun?.apply()
        AppPreferences.putValue(false, "testFlag")
        // Without a lifecycle owner, data-binding expressions would not observe the view models'
        // LiveData; using the view's owner stops those updates when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.homeViewModel = homeViewModel
        binding.mySSViewModel = mySsViewModel

        // Runs in the view's scope, so the deep-link handling is cancelled if the view is
        // destroyed before it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            loadGameDomain()
        }


        binding.notificationBinding.notification.setOnSingleClickListener {
            // A badge of 1 starts the questionnaire flow, and any other value opens the
            // notification list. homeViewModel.item must hold a value at tap time.
            if (homeViewModel.item.value!!.badge == 1) {
                // The work runs in mySsViewModel's scope, not the view's, so it is tied to that
                // view model's lifetime.
                mySsViewModel.viewModelScope.launch {
                    mySsViewModel.viewModelScope.launch {
                        homeViewModel.onQuestionnaireClicked(requireContext()) { message ->
                            showAlertDialog(message)
                        }
                    }
                }
            } else {
                navigateTo(R.id.action_homeFragment_to_notificationListFragment)
            }
        }

        binding.ssSelectBinding.ssSelectView.setOnSingleClickListener {
            showSSList2()
        }

        binding.registMySSButton.setOnSingleClickListener {
            onRegistMySsButtonClicked()
        }

        binding.cosmoServiceMenuLayout.couponMenu.couponIcon.setOnSingleClickListener {
            // Clears the NEW label only when it is currently shown, then opens the coupon page in
            // an external viewer.
            if (homeViewModel.couponInfoLiveData.value?.isDisplayLabel != null && homeViewModel.couponInfoLiveData.value?.isDisplayLabel == true
            ) {
                resetNewCouponAsLatest()
            }

            openWebviewPage {
                homeViewModel.itemLive.coupon2Url(requireContext())
            }
        }
        binding.cosmoServiceMenuLayout.carWashMenu.carWashIcon.setOnSingleClickListener {
            if (homeViewModel.carwashInfoLiveData.value?.isDisplayLabel != null && homeViewModel.carwashInfoLiveData.value?.isDisplayLabel == true
            ) {
                resetNewCarWashAsLatest()
            }
            // In CAR_WASH_DEBUG builds the test host inside carwashUrl is replaced with a local
            // base URL and the page opens in the in-app carwashFragment; if carwashUrl is null,
            // the local base is used as is. Other builds hand carwashUrl to an external
            // ACTION_VIEW activity.
            if (BuildConfig.CAR_WASH_DEBUG) {
                val url = "http://10.60.128.15:8081"
                val testUrl = homeViewModel.carwashUrl?.replace("https://test.carwash.example", url)
                    ?: url
                navigateTo(R.id.carwashFragment, bundleOf("carwash_url" to testUrl))
            } else {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(homeViewModel.carwashUrl))
                startActivity(i)
            }
        }

        binding.cosmoServiceMenuLayout.theCardMenu.theCardIcon.setOnSingleClickListener {
            // The button is deactivated while the request is in flight and reactivated in the
            // callback, which also hides the progress dialog whatever destination comes back.
            showProgressBar()
            binding.theCardBinding.theCardButton.isActivated = false
            homeViewModel.onTheCardIconClicked(requireContext()) { id, message ->
                hideProgressBar()
                binding.theCardBinding.theCardButton.isActivated = true
                EventTracker.sendEvent("Home_THECARD_Icon", mapOf("TheCard_Icon" to "TAP"))
                val bundle: Bundle?
                if (id == R.id.action_homeFragment_to_fragmentTheCardAeonConfirm) {
                    bundle = bundleOf("selectedMySSCode" to mySsViewModel.liveDataMyss.value?.code)
                    // Uses navController, which is null once the view is gone, so a callback that
                    // arrives after the view is destroyed is skipped. The other branches call
                    // findNavController directly.
                    navController?.navigate(id, bundle)
                } else if (id == R.id.theCard) {
                    bundle = bundleOf(
                        "theCardUrl" to homeViewModel.theCardUrl, "theCardUrlCode" to
                                homeViewModel.theCardUrlCode
                    )
                    navigateTo(id, bundle)
                } else if (id == R.id.action_homeFragment_to_fragmentTheCardAeon) {
                    navigateTo(id)
                } else if (id == R.id.fragmentTheCardErrorDialog && message != null) {
                    showAlertDialog(message)
                }
            }
        }


        binding.cosmoServiceMenuLayout.commitMenu.commitIcon.setOnSingleClickListener {
            openWebviewPage {
                homeViewModel.itemLive.commitMsgUrl(requireContext())
            }
        }

        binding.cosmoServiceMenuLayout.carMaintenanceMenu.carMaintenanceIcon.setOnSingleClickListener {
            if (homeViewModel.carMaintenanceInfoMutableLiveData.value?.isDisplayLabel != null &&
                homeViewModel.carMaintenanceInfoMutableLiveData.value?.isDisplayLabel == true
            ) {
                resetNewCarMaintenanceAsLatest()
            }
            openWebviewPage {
                homeViewModel.itemLive.carMaintenanceUrl(requireContext())
            }

        }

        binding.cosmoServiceMenuLayout.leaseMenu.leaseIcon.setOnSingleClickListener {
            if (homeViewModel.leaseInfoMutableLiveData.value?.isDisplayLabel != null && homeViewModel.leaseInfoMutableLiveData.value?.isDisplayLabel == true
            ) {
                resetNewLeaseAsLatest()
            }

            openWebviewPage {
                homeViewModel.itemLive.leaseUrl(requireContext())
            }
        }
        binding.cosmoServiceMenuLayout.electricMenu.electricIcon.setOnSingleClickListener {
            if (homeViewModel.electricInfoMutableLiveData.value?.isDisplayLabel != null && homeViewModel.electricInfoMutableLiveData.value?.isDisplayLabel == true
            ) {
                resetNewElectricAsLatest()
            }
            openWebviewPage {
                homeViewModel.itemLive.electricUrl(requireContext())
            }
        }

        binding.notificationCouponBadge.setOnSingleClickListener {
            // Same target as the coupon menu icon, but the NEW state is reset unconditionally.
            resetNewCouponAsLatest()
            openWebviewPage {
                homeViewModel.itemLive.coupon2Url(requireContext())
            }
        }
        binding.notificationFirstCarWash.setOnSingleClickListener {
            // The page is opened before the NEW state is reset; the reset only changes view model
            // state.
            openWebviewPage {
                homeViewModel.itemLive.carWashDetailUrl(requireContext())
            }
            resetNewCarWashAsLatest()
        }

        binding.rennoRiaBinding.rennoRiaButton.setOnSingleClickListener {
            onRennoRiaClicked()
        }

        binding.rennoRiaBinding.fuelZeroCouponButton.setOnSingleClickListener {
            // Goes straight to the pay screen without the availability and confirmation checks
            // that onRennoRiaClicked performs.
            navigateTo(R.id.action_homeFragment_to_payFragment)
        }

        binding.rennoRiaBinding.sspaySettings.setOnSingleClickListener {
            onSspayLimitClicked()
        }
        binding.theCardBinding.theCardSettings.setOnSingleClickListener {
            navigateTo(R.id.theCardSettingsFragment)
        }

        binding.cardBinding.cardButtonHolder.cardButton.setOnSingleClickListener {
            onRegistCardClicked()
        }

        binding.cardBinding.cardButtonRow.cardButton.setOnSingleClickListener {
            onRegistCardClicked()
        }

        binding.pointCardBinding.pointCard.setOnSingleClickListener {
            showPointCardDialog()
        }

        // Only toggles visibility; the pages themselves are filled by loadBanners, which sets the
        // same visibility from its own result.
        homeViewModel.banner.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                binding.bannerLayout.visibility = View.GONE
                binding.indicatorLayout.visibility = View.GONE
            } else {
                binding.bannerLayout.visibility = View.VISIBLE
                binding.indicatorLayout.visibility = View.VISIBLE
            }
        })

        homeViewModel.couponBadge.observe(viewLifecycleOwner, Observer {
            val couponList = homeViewModel.couponBadge.value
            // Only the first coupon's is_new is checked. For example, [is_new=0, is_new=1] keeps
            // the badge hidden.
            if (couponList?.isNotEmpty() == true && couponList.first().is_new == 1) {
                binding.notificationCouponBadge.visibility = View.VISIBLE
            } else {
                binding.notificationCouponBadge.visibility = View.GONE
            }
        })

        homeViewModel.carwashBadge.observe(viewLifecycleOwner, Observer {
            // Null values are skipped, so the badge keeps whatever visibility it had before.
            homeViewModel.carwashBadge.value?.let { item ->
                Log.d("IMAGE_URL", "carwashBadge observe $item")
                setCarWashBadge(item)
            }
        })

        homeViewModel.cosmoCard.observe(viewLifecycleOwner, Observer {
            // Both card button variants, the holder and the row, always get the same image so that
            // they stay in step.
            if (it.isRegistered) {
                binding.cardBinding.cardButtonHolder.cardImage.setImageResource(R.drawable.btn_cosmo_card_default)
                binding.cardBinding.cardButtonRow.cardImage.setImageResource(R.drawable.btn_cosmo_card_default)
            } else {
                binding.cardBinding.cardButtonHolder.cardImage.setImageResource(R.drawable.btn_cosmo_card_register)
                binding.cardBinding.cardButtonRow.cardImage.setImageResource(R.drawable.btn_cosmo_card_register)
            }
        })

        homeViewModel.message.observe(viewLifecycleOwner, Observer {
            // Message kinds not listed here are ignored.
            when (it) {
                is HomeMessage.Toast -> showToast(it.message, it.length)
                is HomeMessage.Dialog -> showAlertDialog(it.message)
                is HomeMessage.UnknownError -> showUnknownErrorDialog { }
                is HomeMessage.Logout -> logout(it.hasError)
                else -> {}
            }
        })

        // Banner filtering and the sscd query parameter depend on the best MySS shop code, so
        // every new value triggers a full banner reload.
        homeViewModel.apiAccessRepository.bestMyssLive.observe(viewLifecycleOwner, Observer {
            viewLifecycleOwner.lifecycleScope.launch {
                loadBanners()
            }
        })
    }

    fun onRennoRiaClicked() {
        val qrPayState = homeViewModel.apiAccessRepository.rennoRiaLive.value?.qrPayState
        // A null qrPayState counts as non-zero, so the QR event is sent unless the state is
        // exactly 0.
        if (qrPayState == null || qrPayState != 0) {
            EventTracker.sendEvent("QRKessai_Button", mapOf("MOVED_QR" to "TAP"))
        }
        // Records the tap together with the best MySS shop code, or an empty string when there is
        // none.
        EventTracker.sendEvent(
            "RennoRiaButton",
            mapOf(
                "HOME_FUEL_COUPON" to "TAP",
                "tappedMYSSSentakuSSCD" to (homeViewModel.apiAccessRepository.bestMyssLive.value?.shop_code
                    ?: "")
            )
        )
        // Built once so that the direct path and the countdown-dialog path run the same check.
        // When SS Pay is unavailable, the error dialog's OK button refreshes the coupon status and
        // checks exactly once more; a second failure shows the unknown-error dialog.
        // sspayUseAvailableLiveData must hold a value.
        val request = {
            if (homeViewModel.sspayUseAvailableLiveData.value!!) {
                navigateTo(R.id.action_homeFragment_to_payFragment)
            } else {
                showSspayErrorMessage(homeViewModel, requireActivity()) {
                    showProgressBar()
                    homeViewModel.updateCouponStatus(requireContext()) {
                        if (homeViewModel.sspayUseAvailableLiveData.value!!) {
                            navigateTo(R.id.action_homeFragment_to_payFragment)
                        } else {
                            showUnknownErrorDialog { }
                        }
                        hideProgressBar()
                    }
                }
            }
        }

        // The countdown dialog runs the request only when confirmation is explicitly required;
        // null counts as not required.
        if (homeViewModel.isConfirmRequired.value == true) {
            showCountdownDialog { request() }
        } else {
            request()
        }
    }

    fun onSspayLimitClicked() {
        val qrPayState = homeViewModel.apiAccessRepository.rennoRiaLive.value?.qrPayState
        // The event is sent only when qrPayState is 3 and dFlag is anything other than 1, null
        // included. Navigation happens in every case.
        if (qrPayState != null && qrPayState == 3) {
            val dFlag = homeViewModel.apiAccessRepository.bestMyssLive.value?.dFlag
            if (dFlag == null || dFlag != 1) {
                EventTracker.sendEvent("QRKessai_Button", mapOf("DPAY_LIMIT" to "TAP"))
            }
        }
        findNavController().navigate(HomeFragmentDirections.actionHomeFragmentToSspaySettingsFragment())
    }

    @Throws(FileNotFoundException::class)
    suspend fun loadBannerBitmap(banner: StoreBanner): StoreBanner {
        // The cache key is the last path segment, so ".../img/a.png" is stored as "a.png" in the
        // cache directory, and its storeId is kept under the preference "bannera.png". The cached
        // file is reused only when it is non-empty and the stored id equals banner.storeId;
        // otherwise the image is fetched again.
        val filename = banner.banner.substringAfterLast("/")
        val file = File(requireContext().cacheDir, filename)
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val storeId = preferences.getInt("banner$filename", -1)
        if (file.exists() && file.length() > 0 && banner.storeId == storeId) {
            // Decoding and the PNG write below run on the caller's dispatcher; only fetchSettings
            // is moved to the IO dispatcher.
            banner.bitmap = BitmapFactory.decodeFile(file.absolutePath)
        } else {
            val bitmap =
                withContext(Dispatchers.IO) { fetchSettings(banner) } as Bitmap?

            bitmap?.let {
                FileOutputStream(file).use { stream ->
                    it.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                // The id is recorded only after the file has been written, so a failed write never
                // leaves a matching id beside a stale file.
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putInt("banner$filename", banner.storeId).apply()
                banner.bitmap = it
            }
        }

        return banner
    }

    fun updateIndicator(position: Int) {
        val numPages = binding.indicatorLayout.childCount
        // Wraps position onto the indicator dots. With 3 dots, position 4 selects dot 1. Every dot
        // is reset on each call, so exactly one shows as selected.
        val targetIndex = position % numPages
        for (i in 0 until numPages) {
            val imageView = binding.indicatorLayout.getChildAt(i) as ImageView
            if (i == targetIndex) {
                imageView.setImageDrawable(requireContext().getDrawable(R.drawable.indicator_selected))
            } else {
                imageView.setImageDrawable(requireContext().getDrawable(R.drawable.indicator_deselected))
            }
        }
    }

    suspend fun loadBanners() {
        // A null config returns early and leaves the banner visibility unchanged.
        val json =
            withContext(Dispatchers.IO) { fetchConfig() } as JSONArray?
                ?: return

        val banners = LinkedList<StoreBanner>()

        // Entries are processed in order, and each bitmap is awaited before the next entry starts.
        // A missing key makes org.json throw JSONException, which ends the whole load.
        for (i in 0 until json.length()) {
            val obj = json.getJSONObject(i)
            // An empty bestmyss splits to [""], which means the banner is shown for every shop.
            // Otherwise the current shop code must be in the list: "100,200" keeps the banner for
            // shop 200 and skips it when there is no best MySS.
            val ids = obj.getString("bestmyss").split(",")
            if (ids[0] != "") {
                val mss = homeViewModel.apiAccessRepository.bestMyssLive.value
                if (mss == null || !ids.contains(mss.shop_code)) {
                    continue
                }
            }
            val sscodeadd = obj.getInt("sscodeadd")
            var url = obj.getString("linkurl")
            // With sscodeadd 1, the shop code is appended with "&" if the link already has a query
            // and with "?" if it does not. For example, "x?a=1" becomes "x?a=1&sscd=200".
            if (sscodeadd == 1) {
                val query = if (url.contains("?")) {
                    val mss = homeViewModel.apiAccessRepository.bestMyssLive.value
                    "&sscd=" + mss?.shop_code
                } else {
                    val mss = homeViewModel.apiAccessRepository.bestMyssLive.value
                    "?sscd=" + mss?.shop_code
                }
                url = url + query
            }
            // The banner_version value becomes the StoreBanner's first argument and is compared by
            // loadBannerBitmap against the cached id.
            val id = obj.getInt("banner_version")
            val bannerUrl = "https://cdn.banner-assets.example/" + obj.getString("banner_path")
            val banner = loadBannerBitmap(StoreBanner(id, bannerUrl, url))
            banners.add(banner)
        }

        if (banners.isEmpty()) {
            binding.bannerLayout.visibility = View.GONE
            binding.indicatorLayout.visibility = View.GONE
        } else {
            binding.bannerLayout.visibility = View.VISIBLE
            binding.indicatorLayout.visibility = View.VISIBLE

            // The suspending calls above may outlast the view, so the pager is touched only while
            // the fragment is still added and has a view.
            if (isAdded && view != null) {
                viewLifecycleOwner.lifecycleScope.launch {
                    // Keeps two pages on each side of the current one laid out, so swiping and
                    // auto-advance don't wait for the next page to be created.
                    binding.viewpager.offscreenPageLimit = 2
                    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            try {
                                if (isAdded && view != null) {
                                    updateIndicator(position)
                                }
                            } catch (e: Exception) {
                                Log.e("UpdateIndicator", e.message, e)
                            }
                        }
                    }

                    // Swapping the stored callback keeps a single page listener across reloads.
                    bannerPageCallback?.let { binding.viewpager.unregisterOnPageChangeCallback(it) }
                    bannerPageCallback = pageChangeCallback
                    binding.viewpager.registerOnPageChangeCallback(pageChangeCallback)
                    if (isAdded && view != null) {
                        binding.viewpager.adapter = activityCheck { activity ->
                            StoreListAdapter(banners)
                        }
                    }
                    if (handler == null) {
                        handler = Handler(Looper.getMainLooper())
                    }
                    // Clears any runnable left from an earlier load, so only one carousel timer
                    // runs.
                    handler?.removeCallbacksAndMessages(null)
                    // Advances the banner pager every 5 seconds, wrapping to the first page
                    handler?.post(object : Runnable {
                        // The runnable is posted without delay, so the first advance happens at
                        // once and later ones follow every 5 seconds. With 3 items, current item 2
                        // gives next = 3, which wraps to 0.
                        override fun run() {
                            try {
                                val current = binding.viewpager.currentItem
                                var next = current + 1
                                if (next >= binding.viewpager.adapter!!.itemCount) {
                                    next = 0
                                }
                                binding.viewpager.setCurrentItem(next, true)
                                // Unregistering before registering again leaves exactly one
                                // registration of this callback.
                                binding.viewpager.unregisterOnPageChangeCallback(pageChangeCallback)
                                binding.viewpager.registerOnPageChangeCallback(pageChangeCallback)
                                handler?.postDelayed(this, 5000)
                            } catch (e: Exception) {
                                Log.e("UpdateIndicator", e.message, e)
                            }
                        }
                    })
                    // Syncs the dots with the initial page, because onPageSelected may not have
                    // fired for it yet.
                    updateIndicator(binding.viewpager.currentItem)
                }
            }
        }
    }

    fun showPointCardDialog() {
        EventTracker.sendEvent("PointCard_Button", mapOf("POINT_SELECT" to "TAP"))
        // A new dialog is created on every call and shown on the activity's fragment manager with
        // an empty tag.
        val dialog = PointSelectDialogFragment()
        pointCardDialog = dialog
        dialog.show(
            requireActivity().supportFragmentManager,
            "",
            rakutenClicked = {
                PointSelectAction(this, 6).invoke()
            },
            dPointClicked = {
                PointSelectAction(this, 7).invoke()
            },
            iAeonClicked = {
                if (BuildConfig.AEON_DEBUG) {
                    val destination = HomeFragmentDirections.actionHomeFragmentToAeonEdyDebugFragment()
                    navController?.navigate(destination)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ENVIRONMENT.getIAeonUrl()))
                    startActivity(intent)
                }
            },
            showCompleted = {}
        )
    }

    fun showErrorDialog(message: Int, msgAction: () -> Any?) {
        // The dialog can't be cancelled, so the user must choose: the positive button runs
        // msgAction and the negative one opens the helpline list.
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(false)
            setMessage(message)
            setPositiveButton(R.string.btn_positive) { _, _ ->
                msgAction()
            }
            setNegativeButton(R.string.error_negative) { _, _ ->
                navigateTo(R.id.action_homeFragment_to_helpLineListFragment)
            }
        }.create().show()
    }

    fun showUpdateDialog() {
        // The event is sent before the dialog is shown, whatever the user then chooses.
        EventTracker.sendSimpleEvent("UPDATE")

        val message = getString(R.string.legacy_license_dialog_title_update)
        showMessage(message, UpdateDialogClickListener(this, 0))
    }

    fun showAlertDialog(message: String) = showMessage(message)

    fun showAlertDialog(title: String?, message: String, buttonTitle: String, listener: DialogInterface.OnClickListener?) =
        showDialog(title, message, buttonTitle, listener)

    /**
     * findNavController throws if this fragment is not hosted in a navigation graph.
     */
    fun navigateTo(id: Int, bundle: Bundle? = null) {
        findNavController().navigate(id, bundle)
    }

    /**
     * Returns null while no view exists, so callers can skip navigation after the view is
     * destroyed.
     */
    val navController: NavController?
        get() = if (view != null) findNavController() else null

    // アクティビティがあるときだけ block を走らせる
    fun <T> activityCheck(block: (FragmentActivity) -> T): T? = activity?.let(block)

    // サービスのページを外部のブラウザで開く
    fun openWebviewPage(url: () -> String) {
        // The URL lambda is evaluated only here at tap time, so it reflects the view model's state
        // at that moment. A missing handler for ACTION_VIEW makes startActivity throw.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url())))
    }

    // ホームを開いたときの続き：残っているディープリンクの行き先を開く
    suspend fun loadGameDomain() {
        // The deep-link handling receives this fragment so that it can navigate from the home
        // screen.
        handleDeepLink(this)
    }

    /**
     * Both buttons delegate to HomeClickHandler with this fragment and differ only in the number
     * passed to it.
     */
    private fun showSSList2() = HomeClickHandler(this, 10).invoke(null)

    private fun onRegistMySsButtonClicked() = HomeClickHandler(this, 11).invoke(null)

    // カードの登録のページ
    private fun onRegistCardClicked() = openWebviewPage { UrlBuilder.buildTheCardUrl("BCL0201.aspx", "top") }

    // メニューの「NEW」を見たことにする
    private fun resetNewCouponAsLatest() {
        // LiveData.value may only be set on the main thread; the click handlers that call this
        // already run there.
        homeViewModel.couponInfoLiveData.value = HomeViewModel.MenuInfo(false)
    }

    private fun resetNewCarWashAsLatest() {
        homeViewModel.carwashInfoLiveData.value = HomeViewModel.MenuInfo(false)
    }

    private fun resetNewCarMaintenanceAsLatest() {
        homeViewModel.carMaintenanceInfoMutableLiveData.value = HomeViewModel.MenuInfo(false)
    }

    private fun resetNewLeaseAsLatest() {
        homeViewModel.leaseInfoMutableLiveData.value = HomeViewModel.MenuInfo(false)
    }

    private fun resetNewElectricAsLatest() {
        homeViewModel.electricInfoMutableLiveData.value = HomeViewModel.MenuInfo(false)
    }

    // 洗車の初回特典があれば知らせる
    private fun setCarWashBadge(item: Carwash) {
        // Only an explicit true shows the badge; null or false hides it.
        binding.notificationFirstCarWash.visibility =
            if (item.initialBenefitAvailability == true) View.VISIBLE else View.GONE
    }

    // SS Pay を使えないときの知らせ。OK で retry
    private fun showSspayErrorMessage(viewModel: HomeViewModel, activity: FragmentActivity, retry: () -> Unit) {
        // The dialog can't be dismissed without pressing OK, and OK always runs retry.
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(R.string.sspay_unavailable_message)
            .setPositiveButton(R.string.btn_positive) { _, _ -> retry() }
            .create().show()
    }

    private fun showUnknownErrorDialog(onOk: () -> Unit) {
        // onOk runs from the listener passed to showMessage for the dialog's button.
        showMessage(getString(R.string.default_error_message)) { _, _ -> onOk() }
    }

    private fun showToast(message: String, length: Int) {
        // length is passed straight to Toast, so it must be one of Toast's length constants.
        Toast.makeText(requireContext(), message, length).show()
    }

    // ログアウト：アプリを最初（SplashActivity）からやり直す。hasError ならエラーを知らせてから
    private fun logout(hasError: Boolean) {
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, this one
        // included, before the splash activity starts.
        val restart = {
            startActivity(Intent(requireContext(), SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        // With an error, the restart waits until the user acknowledges the dialog.
        if (hasError) showUnknownErrorDialog { restart() } else restart()
    }

    companion object {
        // 合体した処理（app.home2、app.home）からの呼び出し
        @JvmStatic
        fun onDpayLimitClicked(fragment: HomeFragment) = fragment.onSspayLimitClicked()

        @JvmStatic
        fun showPointCardDialog(fragment: HomeFragment) = fragment.showPointCardDialog()

        @JvmStatic
        fun onRennoRiaClicked(fragment: HomeFragment) = fragment.onRennoRiaClicked()

        @JvmStatic
        fun handlePageSelected(fragment: HomeFragment, position: Int) = fragment.updateIndicator(position)
    }
}
