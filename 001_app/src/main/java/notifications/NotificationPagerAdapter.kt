package notifications

import androidx.collection.LongSparseArray
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * お知らせ一覧のタブのページ（TabType ごとに一つの NotificationListHostFragment、引数 "arg_tabType"）。
 * 作ったページは位置を鍵に fragments に残る。
 */
class NotificationPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    val fragmentManager: FragmentManager = fragment.childFragmentManager
    val fragments = LongSparseArray<Fragment>()

    override fun getItemCount(): Int = TabType.entries.size

    override fun createFragment(position: Int): Fragment {
        val page = NotificationListHostFragment()
        page.arguments = bundleOf("arg_tabType" to TabType.entries[position])
        fragments.put(position.toLong(), page)
        return page
    }
}
