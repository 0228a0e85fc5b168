/*
 * Shows a selectable list of Myss entries over a tappable background and returns the chosen code
 * to the caller. onCreate reads a HomeAPIResponse and the current code from the intent, then puts
 * two fixed rows before the response entries. An inline BaseAdapter binds the rows and marks the
 * current code with a filled radio image. A row tap updates the radio images and looks up the
 * entry by the view id set in getView. It then finishes with that code in the result intent, while
 * tapping the background finishes with no result set.
 */
package jp.co.lantera.Notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.common.selectMyssCode

class MyssSelectListActivity : CommonActivity() {
    companion object {
        /**
         * Result code passed to setResult when a row is chosen, so the caller has to compare
         * against this value rather than RESULT_OK.
         */
        val RESULT_CODE = 301
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myss_select_list)

        //リクエストからデータをとる。
        val response = intent.getSerializableExtra(homeApiDataName) as HomeAPIResponse
        // selectCode is null when the extra is absent, and then no row with a non-null code shows
        // as selected.
        var selectCode = intent.getStringExtra(selectMyssCode)

        //リストデータを設定
        val list = ArrayList<HomeAPIResponse.Myss>()

        //背景タップで処理
        findViewById<View?>(R.id.parent)?.setOnClickListener {
            finish()
        }
        // Returning true consumes every touch on the panel, so taps inside it never reach the
        // parent click listener that finishes the activity.
        findViewById<LinearLayout>(R.id.selectSSView).setOnTouchListener { p0, p1 ->
            true
        }
        //データ設定
        //選択解除が選択項目
        list.add(HomeAPIResponse.Myss(
            HomeAPIResponse.Myss.ALL,
            "全て表示",
            0,
            0
        ))

        //お知らせ表示の区切り
        list.add(HomeAPIResponse.Myss(
            HomeAPIResponse.Myss.OTHER,
            "コスモ石油マーケティング",
            0,
            0
        ))

        // The fixed rows sit at positions 0 and 1, so response entries start at position 2; for
        // example, the first Myss from the response is list[2].
        list.addAll(response.myss)

        //myssリストを表示
        val myssListView =  findViewById<ListView>(R.id.myssList)
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        myssListView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getItem(p0: Int): Any? {
                return  null
            }

            override fun getItemId(p0: Int): Long {
                return p0.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                var viewNew: View? = convertView
                if (viewNew == null) {
                    viewNew = layoutInflater?.inflate(R.layout.view_myss_listcell, parent, false)
                }
                //データ表示
                viewNew?.also {
                    val data = list[position]
                    // The position is stored in the view id so the click listener can map a tapped
                    // row back to its entry in list.
                    it.id = position //今のポジションをidに

                    val nameLabel = it.findViewById<TextView>(R.id.ssNameTextView)
                    nameLabel.text = data.name

                    //ラジオ
                    val radio = it.findViewById<ImageView>(R.id.selectImage)
                    radio.setImageResource(
                        if (selectCode == data.code) {
                            R.drawable.radio_on
                        } else {
                            R.drawable.radio_off
                        }
                    )
                }
                return viewNew
            }
        }
        //タップ時に処理
        myssListView.setOnItemClickListener { parent, view, position, id ->
            //ラジオの表示を切替
            var childCount = myssListView.childCount
            if (childCount > 0) {
                for(i in 0 until childCount) {
                    myssListView.getChildAt(i)?.also {
                        //ラジオ
                        val radio = it.findViewById<ImageView>(R.id.selectImage)
                        radio.setImageResource(
                            if (it.id == view.id) {
                                R.drawable.radio_on
                            } else {
                                R.drawable.radio_off
                            }
                        )
                    }
                }
            }

            //選択されたCodeを取り出し
            val selected = list[view.id]

            //選択されたcodeを返す
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra(selectMyssCode, selected.code)
            setResult(RESULT_CODE, intent)
            finish()
        }
    }
}
