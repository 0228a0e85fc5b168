/*
 * Shows one coupon from the home API response in an inflated layout: title, short description, a
 * date line, and either a use button or a notice, depending on whether the current time falls
 * inside the usable window. The coupon constructor first runs the attribute constructor, which
 * inflates the layout and binds the child views. It then fills in those views and starts the icon
 * download, whose bitmap is applied on the main thread.
 */
package jp.co.lantera.customView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Date
import jp.co.lantera.API.ImageDownloader
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.getTrimingBitmap
import jp.co.lantera.common.stringToDate

class CouponView: RelativeLayout {

    val couponImage: ImageView
    val couponTitle: TextView
    val couponDescription: TextView
    val limitDate: TextView
    val useButton: Button
    val noticeText: TextView
    val mainHandler = Handler(Looper.getMainLooper())

    constructor(context: Context?, other_coupon: HomeAPIResponse.Other_coupon) : this(context, null) {
        couponTitle.text = other_coupon.name
        couponDescription.text = other_coupon.shortDescription
        var isNotUseDate = false

        val nowDate = Date()
        // Each date is parsed first with the default pattern and, if that returns null, again with
        // a pattern that includes seconds.
        val startUseDate = stringToDate(other_coupon.usableStartAt) ?: stringToDate(other_coupon.usableStartAt, "yyyy-MM-dd HH:mm:ss")
        val endUseDate = stringToDate(other_coupon.usableEndAt) ?: stringToDate(other_coupon.usableEndAt, "yyyy-MM-dd HH:mm:ss")

        // Only the text before the first space in each date string is shown, so any time of day is
        // dropped. Inside the window only the end date appears; outside it, the full start-to-end
        // range is shown.
        if (nowDate >= startUseDate && nowDate <= endUseDate) limitDate.text = "有効期限:${other_coupon.usableEndAt.split(" ")[0]}"
        else {
            limitDate.text = "有効期間:${other_coupon.usableStartAt.split(" ")[0]}~${other_coupon.usableEndAt.split(" ")[0]}"
            isNotUseDate = true
        }

        noticeText.visibility = if (isNotUseDate) View.VISIBLE else View.INVISIBLE
        useButton.visibility = if (isNotUseDate) View.INVISIBLE else View.VISIBLE

        ImageDownloader.download(other_coupon.iconPath) { response ->
            response.onSuccess {
                var image  = it

                mainHandler.post {
                    couponImage.run {
                        // Icons of type 1 are cropped with getTrimingBitmap before display; other
                        // types are shown as downloaded.
                        if (other_coupon.type == 1) image = it!!.getTrimingBitmap(0, 0, 132, 132)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageBitmap(image)
                    }
                }
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_coupon, this)
        couponImage = findViewById(R.id.couponImage)
        couponTitle = findViewById(R.id.couponTitle)
        couponDescription = findViewById(R.id.couponDescription)
        limitDate = findViewById(R.id.limitDate)
        useButton = findViewById(R.id.useButton)
        noticeText = findViewById(R.id.noticeText)
    }
}
