/*
 * Holds the banner list for CarouselViewPager and builds one inflated page per entry. setJson
 * filters the JSON banner entries by store code and appends the store code to links when asked. It
 * then downloads each image in turn through S3Access before swapping the list in on the UI thread.
 * rightScroll and leftScroll rotate the list by one, so that the page being moved to lands at
 * index 1.
 */
package jp.co.lantera.customView

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import java.util.LinkedList
import jp.co.lantera.R
import jp.co.lantera.API.Config.BannerImageConfig
import jp.co.lantera.API.S3Access
import org.json.JSONArray
import org.json.JSONObject

class CarouselViewPagerAdapter(val context: Context) : PagerAdapter() {

    /**
     * no is the entry's index in the JSON array, not its list position, so it keeps gaps where
     * entries were filtered out. bannerImage stays null if its download gave no bitmap.
     */
    class CarouselItem(val no: Int, val banner: String, val url: String, var bannerImage: Bitmap? = null)

    private var clicked: ((String) -> Unit)? = null
    internal var items = LinkedList<CarouselItem>()
    /**
     * Height divided by width of the first non-null image downloaded; for example, 300 high by 600
     * wide gives 0.5. It is never reset, so later setJson calls keep the first value.
     */
    var widthHeightRate = 0.0

    override fun isViewFromObject(view: View, `viewObject`: Any): Boolean {
        // The cast assumes the root of carousel_item is a FrameLayout, which is the view
        // instantiateItem returns.
        return view == (`viewObject` as FrameLayout)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // ページを作成
        val inflater = LayoutInflater.from(context)
        val linearLayout = inflater.inflate(R.layout.carousel_item, container, false)
        val imgTop = linearLayout.findViewById(R.id.bannerView) as ImageView
        items[position].bannerImage?.let {
            imgTop.setImageBitmap(it)
        }

        imgTop.tag = items[position].banner

        // items[position] is read at tap time, not at creation. This matches the page because each
        // rotation rebuilds all pages.
        linearLayout.setOnClickListener {
            clicked?.invoke(items[position].url)
        }

        (context as Activity).runOnUiThread {
            container.addView(linearLayout)
        }
        return linearLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, viewObject: Any) {
        container.removeView( viewObject as View )
    }

    /**
     *   2枚のバナー画像をセット
     */
     internal fun firstTwoBannerDataSetup(list: LinkedList<CarouselItem>): LinkedList<CarouselItem> {
        // Needs at least two entries: [A,B] becomes [B,A,B], so page 1 shows A with B on both
        // sides.
        val items = LinkedList<CarouselItem>()
        items.add(list[1])
        items.add(list[0])
        items.add(list[1])
        return items
    }

    /**
     * In the three-entry two-banner form, [B,A,B] becomes [A,B,A], which swaps the middle banner.
     * A plain two-entry list [x,y] becomes [y,x,y].
     */
    private fun twoBannerDataSetup() {
        val list = items.clone() as LinkedList<CarouselItem>
        items.clear()
        items.add(list[1])
        items.add(list[0])
        items.add(list[1])
    }

    fun rightScroll() {
        if (items.size == 0 || items.size == 1) return //バナーが1枚もしくは、存在しないならreturn
        // == is reference equality here, since CarouselItem is a plain class. The first and third
        // entries are the same instance only in the two-banner form.
        if (items[0] == items[2]) { //バナーが2枚しかないなら、2枚バナーの時と同じ処理
            twoBannerDataSetup()
        } else {
            val list = items.clone() as LinkedList<CarouselItem>
            // Rotates right: [A,B,C,D] becomes [D,A,B,C], so the entry that was on page 0 moves to
            // page 1.
            list.forEachIndexed { index, element ->
                if (index == list.size - 1) {
                    items[0] = element
                } else {
                    items[index + 1] = element
                }
            }
        }
        this.notifyDataSetChanged()
    }

    fun leftScroll() {
        if (items.size == 0 || items.size == 1) return //バナーが1枚もしくは、存在しないならreturn
        if (items.size == 2) {  //バナーが2枚しかないなら、2枚バナーの時と同じ処理
            twoBannerDataSetup()
        } else {
            if (items[0] == items[2]) { //バナーが2枚しかないなら、2枚バナーの時と同じ処理
                twoBannerDataSetup()
            } else {
                val list = items.clone() as LinkedList<CarouselItem>
                // Rotates left: [A,B,C,D] becomes [B,C,D,A], so the entry that was on page 2 moves
                // to page 1.
                list.forEachIndexed { index, element ->
                    if (index == 0) {
                        items[list.size - 1] = element
                    } else {
                        items[index - 1] = element
                    }
                }
            }
        }

        this.notifyDataSetChanged()

    }

    fun setJson(ssCode: String?, json: JSONArray, completion: (Boolean) -> Unit) {

        val list = LinkedList<CarouselItem>()
        val max = json.length()
        if (max > 0) {
            var index = 0
            do {
                val jsonObject = json.get(index) as JSONObject
                // 店舗コードチェック
                val bestMyss = jsonObject.get("bestmyss")
                val sc = ssCode ?: ""

                var exclude = false
                // An empty bestmyss keeps the entry for every store. Otherwise the entry is kept
                // only when the store code appears as a substring of it. With no store code, sc is
                // empty, which every string contains, so nothing is filtered.
                if (bestMyss != "" && !bestMyss.toString().contains(sc)) {
                    exclude = true
                }
                if (!exclude) {
                    var linkUrl = jsonObject.get("linkurl").toString()
                    // Compared as an object, so the value must be the integer 1; the string "1"
                    // does not match.
                    if (jsonObject.get("sscodeadd") == 1) {
                        // "page?x=1" becomes "page?x=1&sscd=<code>", and "page" becomes
                        // "page?sscd=<code>". Without a store code the value is empty, as in the filter.
                        val connect = if (linkUrl.contains("?")) "&sscd=" else "?sscd="
                        linkUrl += connect + sc
                    }
                    list.add(CarouselItem(index, jsonObject.get("banner").toString(), linkUrl))
                }
                index++
            } while (index < max)
        }

        if (list.isNotEmpty()) {
            // Images are fetched one after another. items is replaced only after the last
            // download, so the pager keeps the old list until then.
            setBannerImage(list, 0, fun(itemsTmp: LinkedList<CarouselItem>) {
                var items = list
                if (items.size == 2) {
                    // itemsTmp is the same list object as list, now with its bitmaps set.
                    items = firstTwoBannerDataSetup(itemsTmp)
                } // if items.size == 1, not change.
                (context as Activity).runOnUiThread {
                    // set images and reload
                    this.items = items
                    notifyDataSetChanged()
                    completion(true)
                }
            })
        }
        else {
            // An empty or fully filtered array leaves the current items in place and reports
            // failure.
            completion(false)
        }
    }

    //1枚ずつバナー画像をバナーIDを指定してセットする
    private fun setBannerImage(list: LinkedList<CarouselItem>, index: Int, completion: (LinkedList<CarouselItem>) -> Unit) {
        // Each callback stores the bitmap, possibly null, and starts the next download, so one
        // missing image does not stop the chain. completion runs once, after the last index.
        S3Access.getBannerImage(BannerImageConfig(list[index].banner)) {
            it.imageBitmap.let {
                if (widthHeightRate == 0.0 && it != null) {
                    widthHeightRate = (it.height).toDouble() / it.width
                }
            }

            list[index].bannerImage = it.imageBitmap
            val index = index + 1
            if (index < list.size) {
                //次の画像を読み取り
                setBannerImage(list, index, completion )
            } else {
                completion(list)
            }
        }
    }

    fun setClickAction(clicked: ((String) -> Unit)) {
        this.clicked = clicked
    }

    override fun getItemPosition(`object`: Any): Int {
        // Marks every page stale, so notifyDataSetChanged destroys and reinstantiates all pages.
        // This is needed because a rotation changes what each position holds.
        return POSITION_NONE
    }

}
