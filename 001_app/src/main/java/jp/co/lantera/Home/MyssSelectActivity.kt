/*
 * Builds an SS picker from the home response passed as an intent extra, merging a saved selection
 * history from shared preferences when the card type is below 100, then registers the tapped entry
 * through the registration-update API and closes. A tap outside the panel closes the activity,
 * while the add button swaps the panel for a web fragment whose URL depends on location
 * permission, read directly or through onRequestPermissionsResult. MySSInstance equality uses only
 * its code, so the list lookups and history merging treat entries with the same code as one entry
 * whatever their name or time.
 */
package jp.co.lantera.Home

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.util.Date
import jp.co.lantera.R
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.MYSSRegistrationUpdateAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.MYSSRegistrationUpdateAPIResponse
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.LOCATION_REQUEST_PERMISSION
import jp.co.lantera.common.BestMyssSelectPreferenceKey
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.common.isLocationPermissionGranted
import jp.co.lantera.common.simpleDialog

class MyssSelectActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myss_select)

        AnalyticsManager.sendScreen(this,"HOME_SSSENTAKU")

        parent = findViewById(R.id.parentView)
        parent?.setOnClickListener {
            finish()
        }

        val selectSSView:LinearLayout = findViewById(R.id.selectSSView)
        // Consuming every touch on the panel keeps taps inside it from reaching the parent view,
        // whose click listener finishes the activity.
        selectSSView.setOnTouchListener { view, motionEvent ->
            true
        }

        var homeData = intent.getSerializableExtra(homeApiDataName) as HomeAPIResponse
        val preferenceSet = PreferenceManager.getDefaultSharedPreferences(this)

        var myssList = arrayListOf<MySSInstance>()
        // The home response's best entry, if any, becomes the first list item with time 0, and
        // selectIndex then starts at 0 so its radio shows on; without it, -1 marks no row.
        val bestMyss: MySSInstance? = homeData.best_myss?.let { MySSInstance(it.code, it.name, 0) }?.let {
            myssList.add(it)
            it
        }
        var selectIndex: Int = if (bestMyss==null) -1 else 0

        // Add mode is on when the card type parses to a number below 100, for example "50" gives
        // true and "120" gives false.
        var isAdd = homeData.the_card.type.toInt()<100

        // The saved selection history is merged in only once, at the first displayed SS
        run loop@{
            homeData.myss.forEach {
                // Only entries with a non-zero dispflg are shown, and an entry whose code matches
                // the best entry is not added twice.
                if (it.dispflg != 0) {
                    var ssInstance = MySSInstance(it.code, it.name, 0)
                    if (bestMyss != ssInstance) {
                        myssList.add(ssInstance)
                    }
                    if (isAdd) {
                        // Each saved string is "code,name,time"; a saved entry matching the best
                        // entry replaces it in place, carrying the saved time, and any other entry
                        // is appended only if its code is not already listed.
                        preferenceSet.getStringSet(BestMyssSelectPreferenceKey, HashSet<String>())!!.forEach {
                            val tmpStrings = it.split(",")
                            val tmpss = MySSInstance(tmpStrings[0], tmpStrings[1], tmpStrings[2].toLong())
                            if (bestMyss != null && bestMyss == tmpss) {
                                myssList[myssList.indexOf(bestMyss)] = tmpss
                            } else {
                                if (!myssList.contains(tmpss)) {
                                    myssList.add(tmpss)
                                }
                            }
                        }
                        if (myssList.size>1) {
                            // Sort keys put the best entry first with Long.MIN_VALUE, and the rest
                            // by newest time: times 100 and 300 give keys -100 and -300, so the
                            // 300 entry comes first, and entries with time 0 follow all saved ones
                            // with positive times.
                            myssList.sortBy {
                                if (it == bestMyss) {
                                    Long.MIN_VALUE
                                } else {
                                    -it.time
                                }}
                        }
                        // Leaving the run block here means the history merge runs once, and home
                        // entries after this one are not visited.
                        return@loop
                    }
                }
            }
        }

        val addTextView:TextView = findViewById(R.id.addText)
        val addButton:Button = findViewById(R.id.addButton)
        if (isAdd) {
            addTextView!!.text = "マイSSを\n変更する場合はこちら"
            addButton!!.text = "SSを変更"
        } else {
            // Outside add mode the add controls are hidden once the list reaches 10 entries, the
            // same cap getCount applies.
            if (myssList.size>=10) {
                addButton.visibility = View.INVISIBLE
                addTextView.visibility = View.INVISIBLE
            }
        }

        var listView:ListView = findViewById<ListView>(R.id.myssList)
        var inflater:LayoutInflater? = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        listView.adapter = object: BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                var view: View? = convertView
                if (view == null) {
                    view = inflater?.inflate(R.layout.view_myss_listcell, parent, false)
                }
                view?.let {
                    // The row view's id is set to its position so the click handler can tell which
                    // visible child was tapped and keep selectIndex in step.
                    it.id = position
                    it.findViewById<TextView>(R.id.ssNameTextView).text = myssList!![position].name
                    it.findViewById<ImageView>(R.id.selectImage).setImageResource(if (selectIndex == it.id) R.drawable.radio_on else R.drawable.radio_off)
                }
                return view
            }
            override fun getItem(position: Int): Any? {
                return null
            }
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
            override fun getCount(): Int {
                return if (myssList.size <= 10) myssList.size else 10
            }
        }
        listView.setOnItemClickListener { parent, view, position, id ->
            val tmpHashMap = mapOf("HOME_SSSENTAKU" to "TAP")
            AnalyticsManager.sendEvent("MYSSSentakuButton", tmpHashMap)
            if (listView.childCount > 0) {
                // Only the visible children are redrawn; the one whose id equals the tapped view's
                // id is switched on and its id stored as selectIndex.
                for (index in 0 until listView.childCount) {
                    listView.getChildAt(index)?.let {
                        it.findViewById<ImageView>(R.id.selectImage).setImageResource(if (it.id == view.id) {
                            selectIndex = it.id
                            R.drawable.radio_on
                        } else {
                            R.drawable.radio_off
                        })
                    }
                }
            }
            var tmpMyss = myssList[selectIndex]
            // The chosen entry is replaced by a copy stamped with the current time, so it sorts
            // first after the best entry on the next load.
            myssList[selectIndex] = MySSInstance(tmpMyss.code,tmpMyss.name,Date().time)

            if (isAdd) {
                var myssSet = HashSet<String>()
                for ((index, ss) in myssList.withIndex()) {
                    // Only the first 9 entries in current list order are saved; because a HashSet
                    // keeps no order, the load path sorts by time again.
                    if (index >= 9) {
                        break
                    }
                    myssSet.add(ss.code + "," + ss.name + "," + ss.time)
                }
                preferenceSet.edit().putStringSet(BestMyssSelectPreferenceKey, myssSet).apply()
            }

            val code = myssList[selectIndex].code

            setWaitView()
            // The lambda is declared before it is assigned so that it can call itself again to
            // retry with the same SS code.
            var selectSS: ((String) -> Unit)? = null
            selectSS = { ssid ->
                APIAccess.Access(MYSSRegistrationUpdateAPIConfig(sscd = ssid)) {
                    it.onSuccess {
                        runOnUiThread {
                            val response = it as MYSSRegistrationUpdateAPIResponse
                            // Status 0 closes the activity at once; any other status first shows
                            // the server message, or the fallback text when there is none, and
                            // closes once the dialog is dismissed.
                            if (response!!.status == 0) {
                                finish()
                            } else {
                                simpleDialog(message = response.message ?: "正常です") { _, _ ->
                                    finish()
                                }
                            }
                        }
                    }
                    it.onFailure {
                        removeWaitView()
                        // On failure the wait view is removed before the error dialog, whose
                        // button reruns the same request.
                        defaultAPIError(it) { _, _ ->
                            selectSS?.invoke(ssid)
                        }
                    }
                }
            }
            selectSS?.invoke(code)
        }

        addButton.setOnClickListener {
            val tmpName = if (isAdd) "MOVED_MYSSSENTAKU" else "MOVED_MYSSTSUIKA"
            val tmpHashMap = mapOf(tmpName to "TAP")
            AnalyticsManager.sendEvent("MYSSSentakuButton", tmpHashMap)

            if (isLocationPermissionGranted()) {
                goSSAdd(true)
            } else {
                goSSAdd(false)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST_PERMISSION) {
            // Permission counts as granted only when the first result is PERMISSION_GRANTED, so an
            // empty result array is treated as denied.
            goSSAdd((grantResults.isNotEmpty() && grantResults[0]== PackageManager.PERMISSION_GRANTED))
        }
    }

    fun goSSAdd(isGPS:Boolean) {
        var tmpLayout:LinearLayout = findViewById(R.id.selectSSView)
        tmpLayout.visibility = View.INVISIBLE

        var addLayout:RelativeLayout = findViewById(R.id.addSSView)
        addLayout.visibility = View.VISIBLE

        // The setting URL gets argument 0 when location is usable and 1 otherwise, and the
        // fragment is added on top of the now-visible add panel.
        supportFragmentManager.beginTransaction().add(R.id.container, WebViewFragment.getFragment(WebViewFragment.myssSettingURL(if(isGPS) 0 else 1),true)).commit()
    }

    /**
     * Equality and hashing use only code: ("A1","X",0) equals ("A1","Y",500), which lets indexOf
     * and contains find an entry whose time or name has changed.
     */
    data class MySSInstance(var code:String, var name:String, var time:Long) {
        override fun equals(other : Any?): Boolean {
            var tmpInstance:MySSInstance? = other as? MySSInstance ?: return false
            return tmpInstance?.code==code
        }

        override fun hashCode(): Int {
            return code.hashCode()
        }
    }
}
