/*
 * Feeds an array of coupons into a RecyclerView, creating one CouponViewHolder per row and filling
 * each row's image, texts, expiry date and two click handlers in onBindViewHolder. Row images come
 * from one of three sources: a fixed banner for type -1, an icon downloaded on an IO coroutine, or
 * a plain background. Each bind tags the image view with its coupon, so a late download only lands
 * on the row still showing that coupon. updateList swaps the array and redraws every row.
 */
package app.coupon2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.api.model.Coupon
import app.coupon.CouponItemSelectHandler
import app.ui.binding.CouponItemBinding2
import app.image.setOnSingleClickListener
import java.net.HttpURLConnection
import java.net.URL
import jp.co.lantera.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CouponAdapter(
  var couponList: Array<Coupon>,
  val onDetailClickListener: CouponItemSelectHandler,
  val onUseClickListener: CouponItemSelectHandler
  ) : RecyclerView.Adapter<CouponViewHolder>() {

  /**
   * Shown as the header of every row; rows read it at bind time, so a change appears only after
   * the rows are bound again.
   */
  var ssName: String = ""

  override fun getItemCount(): Int {
    return couponList.size
  }

  override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
    val coupon = couponList[position]
    val adapter = holder.adapter
    val binding = holder.binding
    // Marks which coupon this recycled view currently shows; the download result checks this tag
    // before applying the bitmap.
    binding.imgCoupon.tag = coupon

    if (coupon.type == -1) {
      binding.imgCoupon.setImageResource(R.drawable.banner_mail_magazine)
      binding.imgCoupon.visibility = View.VISIBLE
    } else if (coupon.iconPath.isNotEmpty() == true) {
      // Download the icon in the background, then show it on the main thread
      CoroutineScope(Dispatchers.IO).launch {
        var thumbnailBitmap: Bitmap? = null
        var urlConnection: HttpURLConnection? = null
        try {
          val url = URL(coupon.iconPath)
          urlConnection = url.openConnection() as HttpURLConnection
          urlConnection.apply {
            requestMethod = "GET"
            doInput = true
            connectTimeout = 30000
            readTimeout    = 30000
            connect()

            // Any status other than 200 leaves thumbnailBitmap null, and the later
            // setImageBitmap(null) then clears the image.
            if (responseCode == HttpURLConnection.HTTP_OK) {
              val stream = inputStream
              thumbnailBitmap = BitmapFactory.decodeStream(stream)
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          urlConnection?.disconnect()
        }

        withContext(Dispatchers.Main) {
          // Identity check: if the holder was rebound to another coupon while downloading, the
          // stale bitmap is dropped.
          if (holder.binding.imgCoupon.tag === coupon) {
            holder.binding.imgCoupon.setImageBitmap(thumbnailBitmap)
            holder.binding.imgCoupon.visibility = View.VISIBLE
          }
        }
      }
    } else {
      val image = binding.imgCoupon
      image.setImageDrawable(null)
      image.background = image.context.getDrawable(R.drawable.bg_option)
      image.visibility = View.VISIBLE
    }

    binding.txtHeader.text = adapter.ssName
    binding.txtTitle.text = coupon.name
    binding.txtDescription.text = coupon.shortDescription
    TextViewBindingAdapter.setText(binding.couponExpirationDate, coupon.usableEndAt)

    // The position passed to the handler with the coupon is the one captured at bind time.
    binding.couponCard.setOnSingleClickListener {
      adapter.onDetailClickListener.invoke(coupon, position)
    }
    binding.useCouponButton.setOnSingleClickListener {
      adapter.onUseClickListener.invoke(coupon, position)
    }
  }

  /**
   * 一覧を入れ替えて描き直す（クーポン一覧画面の couponDataList の observer）。
   */
  fun updateList(list: Array<Coupon>) {
    couponList = list
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
    val binding = CouponItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
    return CouponViewHolder(this, binding)
  }


}
