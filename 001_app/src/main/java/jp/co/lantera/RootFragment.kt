/*
 * Acts as the container for one tab: getFragment stores a tab type and optional info map, and
 * onCreateView inflates a frame and commits that tab's first child fragment into it. type must be
 * set through getFragment. With a null type the frame stays empty, because no child transaction is
 * committed.
 */
package jp.co.lantera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.co.lantera.Home.HomeFragment
import jp.co.lantera.Notification.NotificationListFragment
import jp.co.lantera.common.popinfoMessageID

class RootFragment: Fragment() {
    enum class FirstFragment {
        Home, CarCare, Notification, History, Mypage
    }

    /**
     * Plain fields rather than fragment arguments, so they hold only what getFragment assigned to
     * this instance.
     */
    private var type: FirstFragment? = null
    private var info: Map<String, Any>? = null

    companion object {
        fun getFragment(type: FirstFragment, info: Map<String, Any>? = null): RootFragment {
            val fragment = RootFragment()
            fragment.type = type
            fragment.info = info
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.root_fragment, container, false)
        val transaction = childFragmentManager.beginTransaction()
        type?.let {
            val fragment = when(it) {
                FirstFragment.Home -> HomeFragment()
                FirstFragment.Notification -> {
                    // The info value must be a Long to be used; a missing key, a null map or any
                    // other type yields -1L.
                    val id = info?.get(popinfoMessageID) as? Long ?: -1L
                    NotificationListFragment.getFragment(id)
                }
                FirstFragment.CarCare -> CarCareFragment()
                FirstFragment.History -> HistoryFragment()
                FirstFragment.Mypage -> MyPageFragment()
            }
            transaction.replace(R.id.root_frame, fragment)
            // The first child goes onto the back stack under the name "root", so the child
            // fragments pushed later sit above it.
            transaction.addToBackStack("root")
            transaction.commit()
        }
        return root
    }


}
