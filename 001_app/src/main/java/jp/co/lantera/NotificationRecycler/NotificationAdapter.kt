package jp.co.lantera.NotificationRecycler

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.Notification.NotificationInfomation
import jp.co.lantera.R
import jp.co.lantera.common.dateToString

class NotificationAdapter(var list: Array<NotificationInfomation>, val clickListener:((NotificationInfomation) -> Unit)?):RecyclerView.Adapter<NotificationViewHolder>(){
    /**
     * Working copy that is filtered; list itself is never changed, so each filter starts from the
     * full set.
     */
    private var targetList: ArrayList<NotificationInfomation> = list.clone().toCollection(ArrayList())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.noticelist_recycler_cell, parent, false)
        return NotificationViewHolder(view)
    }

    override fun getItemCount(): Int = targetList.size

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val infomation = targetList[position]
        // Both branches set badge and typeface because recycled holders keep the previous item's
        // styling.
        holder.badgeImage.visibility = if(infomation.isReaded) View.INVISIBLE else View.VISIBLE
        holder.titleView.text = infomation.title
        holder.titleView.typeface = if (infomation.isReaded) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        holder.ssView.text = infomation.info
        holder.ssView.typeface = if (infomation.isReaded) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        holder.dateView.text = dateToString(infomation.date, "yyyy/MM/dd")

        holder.itemView.setOnClickListener {
            if(clickListener != null){
                clickListener!!.invoke(infomation)
            }
        }
    }

    /**
     * Keeps only items whose sscd equals code; HomeAPIResponse.Myss.ALL keeps everything.
     * Rebuilding from list means filters never stack.
     */
    fun selectMyss(code: String){
        targetList = list.clone().toCollection(ArrayList())

        val iterator = targetList.iterator()

        while (iterator.hasNext()){
            val next = iterator.next()
            if(next != null) {
                if (next.sscd != code && code != HomeAPIResponse.Myss.ALL) {
                    iterator.remove()
                }
            }
        }

        notifyDataSetChanged()
    }
}
