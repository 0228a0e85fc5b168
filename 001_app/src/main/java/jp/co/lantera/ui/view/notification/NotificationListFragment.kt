/*
 * Shows the notification list as tab pages under the activity's toolbar, and sends a tapped
 * notification either to an external deep link or to one of three detail screens. onViewCreated
 * sets up the toolbar, pager and tabs, then loads the one message named in the fragment arguments.
 * onResume refreshes all messages and access. Both loads end by reloading the host activity's
 * badge on the UI thread. The companion helper reaches into the pager adapter to flag its first
 * page for marking everything read.
 */
package jp.co.lantera.ui.view.notification

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.analytics.AnalyticsTracker
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.ui.binding.TabsBinding
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import jp.co.lantera.ui.view.notification.detail.NotificationDetailBrazeActivity
import jp.co.lantera.ui.view.notification.detail.NotificationDetailIntecActivity
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import app.notification2.BrazeNotificationParcel
import app.notification2.NotificationData
import notifications.NotificationBaseFragment
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import notifications.NotificationListHostFragment
import notifications.NotificationPagerAdapter
import notifications.TabType
import app.ui.binding.IncludeToolbarBinding
import java.util.Date

class NotificationListFragment : NotificationBaseFragment() {
    private val cachedItems = mutableMapOf<Int, Long>()
    override val viewModel: NotificationListViewModel by viewModels()

    private var _binding: TabsBinding? = null
    /**
     * Throws if read before onCreateView has inflated the view, so view setup and
     * markFirstFragmentRead must only run while the view exists.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = TabsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The callback may arrive off the main thread, so the badge reload is posted with
        // runOnUiThread. It is skipped when the host is not MainActivity, and requireActivity
        // throws if the fragment has detached before the callback runs.
        viewModel.updateAllMessages { numOfMessages ->
            requireActivity().runOnUiThread {
                val activity = requireActivity() as? MainActivity
                activity?.badgeReload()
            }
        }
        viewModel.refreshAccess()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.sendSimpleEvent("OSHIRASE_LIST")

        // The toolbar belongs to the activity rather than this layout, so it is bound from the
        // activity's view tree and its visibility is reset each time this view is created.
        val toolbarBind =
            IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.toolbar))
        toolbarBind.header.visibility = View.VISIBLE
        toolbarBind.title.visibility = View.VISIBLE
        toolbarBind.icSupport.visibility = View.VISIBLE
        toolbarBind.backIcon.visibility = View.GONE
        toolbarBind.menuIcon.visibility = View.GONE
        toolbarBind.tabBar.visibility = View.GONE

        toolbarBind.title.text = getText(R.string.os_nav_notification)

        // ViewPagerの初期化
        binding.viewPager.apply {
            adapter = NotificationPagerAdapter(this@NotificationListFragment)
            // Swiping is disabled, so pages change only through the tab layout.
            isUserInputEnabled = false
            // Keeps every other tab page alive beside the current one: with three tab types the
            // limit is 2, so switching never destroys a page.
            offscreenPageLimit = TabType.entries.count() - 1
        }

        // TabLayoutMediatorでViewPagerとTabLayoutを連携させる
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
        }.attach()

        binding.tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            },
        )

        // getInt yields 0 for a missing key, so type is null only when there are no arguments at
        // all; in practice id decides whether the load runs, and sscd may be null and is passed on
        // as is.
        val type = arguments?.getInt("type")
        val id = arguments?.getString("id")
        val sscd = arguments?.getString("sscd")
        if (type != null && id != null) {
            viewModel.loadMessageByType(type, id, sscd) { totalSize ->
                requireActivity().runOnUiThread {
                    val activity = requireActivity() as? MainActivity
                    activity?.badgeReload()
                }
            }
        }

        // Removing the keys after use keeps a recreated view, for example on return from the back
        // stack, from loading the same message again.
        arguments?.remove("type")
        arguments?.remove("id")
        arguments?.remove("sscd")
    }

    fun openNotification(notification: NotificationInfo) {
        AnalyticsTracker.sendEvent("MOVED_OSHIRASE_SHOSAI", "TAP", "OshiraseButton")
        val type = notification.category
        val urlStr = notification.url
        val isNative = notification.isPopinfo
        val card = notification.card
        // contains also matches longer categories such as "shaken_thanks_2"; all of these skip the
        // detail screens and open a deep link instead.
        if (type != null && type.contains("shaken_thanks")) {
            // Native messages are marked read through the repository; other sources only record an
            // impression on their card, if one exists.
            if (isNative) {
                viewModel.apply {
                    notificationRepository.updateReadFlag(notification.id.toLong())
                }
            } else {
                card?.logImpression()
            }
            val baseURL = "carlifesquare://shaken_open?"
            // The URI is the fixed prefix followed by the notification url verbatim, then the
            // otoken parameter and the crash report parameters; the url is appended unescaped, so
            // it must already be valid query text.
            val sb = StringBuilder(baseURL)
            sb.append(urlStr)
            sb.append("&otoken=")
            sb.append(AppPreferences.otoken)
            sb.append(AppPreferences.buildCrashReportParams())
            val uri = Uri.parse(sb.toString())
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            val isReaded = notification.isReaded
            val intent: Intent =
                if (isNative) {
                    // POPINFOメッセージ
                    Intent(requireContext(), NotificationDetailActivity::class.java).apply {
                        putExtra("id", notification.id)
                        // Detail screens receive a serializable NotificationData copy under
                        // "notification" instead of the list model.
                        putExtra("notification", NotificationData().apply { copyFrom(notification) })
                        putExtra("isReaded", isReaded)
                    }
                } else if (notification.isBRAZE) {
                    Intent(
                        requireContext(),
                        NotificationDetailBrazeActivity::class.java,
                    ).apply {
                        // The parcel carries the card's extras along with the display fields, and
                        // the impression is logged once the intent has been built.
                        val parcel = BrazeNotificationParcel()
                        parcel.id = ""
                        parcel.title = ""
                        parcel.info = ""
                        parcel.date = Date()
                        parcel.detail = ""
                        parcel.imageUrl = ""
                        parcel.id = notification.id
                        parcel.title = notification.title
                        parcel.info = notification.info
                        parcel.date = notification.date
                        parcel.detail = notification.detail
                        parcel.url = notification.url
                        parcel.imageUrl = notification.brazeImageUrl
                        parcel.extras = card?.extras
                        putExtra("notification", parcel)
                        putExtra("isReaded", isReaded)
                    }.also {
                        card?.logImpression()
                    }
                } else {
                    Intent(requireContext(), NotificationDetailIntecActivity::class.java).apply {
                        putExtra("id", notification.id)
                        putExtra("notification", NotificationData().apply { copyFrom(notification) })
                        putExtra("isReaded", isReaded)
                    }
                }

            // If the chosen detail activity is already in the task, the activities above it are
            // finished and it is reused instead of stacking a second copy.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Sets readAllListener on the first pager page, but only when the adapter is a
         * NotificationPagerAdapter and that page is a NotificationListHostFragment; otherwise it
         * does nothing. get(0) expects the fragments list to hold at least one page, and binding
         * requires the view to exist.
         */
        fun markFirstFragmentRead(fragment: NotificationListFragment) {
            val viewPager2 = fragment.binding.viewPager
            val adapter: RecyclerView.Adapter<*>? = viewPager2.adapter
            val fragmentHost =
                (adapter as? NotificationPagerAdapter)?.fragments?.get(0)
            val notificationListFragment = fragmentHost as? NotificationListHostFragment
            notificationListFragment?.readAllListener = true
        }
    }
}
