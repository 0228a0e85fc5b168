package notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NotificationHeaderBinding
import app.ui.binding.NotificationItemBinding
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import jp.co.lantera.R
import jp.co.lantera.common.dateToString

/**
 * お知らせ一覧のタブ1ページのリスト：先頭は「すべて既読」の行（AllReadViewHolder、押すと allReadClick）、続いて
 * お知らせの行（件名、店舗、日付、未読の印。押すと itemClick）。filterBySscd で店舗のお知らせだけにする。
 */
class NotificationAdapter(
    private val items: List<NotificationInfo>,
    private val tabType: TabType,
    val allReadClick: () -> Unit,
    private val itemClick: (NotificationInfo) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var shown: List<NotificationInfo> = items
    private var storeSelected = false

    class ItemViewHolder(val binding: NotificationItemBinding) : RecyclerView.ViewHolder(binding.root)

    // "-999" はすべての店舗
    fun filterBySscd(code: String) {
        storeSelected = code != "-999"
        shown = if (storeSelected) items.filter { it.sscd == code } else items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) AllReadViewHolder.VIEW_TYPE else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == AllReadViewHolder.VIEW_TYPE) {
            val binding: NotificationHeaderBinding =
                DataBindingUtil.inflate(inflater, R.layout.notification_read_status, parent, false)
            return AllReadViewHolder(binding.root, binding)
        }
        return ItemViewHolder(DataBindingUtil.inflate(inflater, R.layout.notification_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllReadViewHolder) {
            holder.bind(storeSelected, tabType, allReadClick)
            return
        }
        val item = shown[position - 1]
        val binding = (holder as ItemViewHolder).binding
        binding.firstText.text = item.title
        binding.secondText.text = item.info
        binding.thirdText.text = dateToString(item.date, "yyyy/MM/dd")
        binding.markerView.visibility = if (item.isReaded) View.INVISIBLE else View.VISIBLE
        binding.root.setOnClickListener { itemClick(item) }
    }
}
