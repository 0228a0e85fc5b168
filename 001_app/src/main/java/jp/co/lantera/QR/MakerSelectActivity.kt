/*
 * Lists the manufacturers from a CarQRReaderAPIResponse passed in the intent as a single-choice
 * list with radio images. On OK it passes the response and the chosen row index to
 * QrReadEndActivity. The selection is a local index shared by the adapter and the item click
 * listener. A 901 result from that screen is forwarded to this activity's caller, and this screen
 * then closes too.
 */
package jp.co.lantera.QR

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import jp.co.lantera.API.Response.CarQRReaderAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.makerIndex
import jp.co.lantera.common.qrDataName

@Suppress("DEPRECATION")
class MakerSelectActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maker_select)

        val list = findViewById<ListView>(R.id.makerList)
        val data = intent.getSerializableExtra(qrDataName) as? CarQRReaderAPIResponse
        // Returning here skips setting the adapter and the OK listener, which leaves an empty list
        // and a button that does nothing when the extra is missing.
        val manufactures = data?.manufactures ?: return
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        // -1 means no maker has been chosen yet; OK does nothing until a row is tapped.
        var currentSelected = -1

        val readData = intent.getSerializableExtra(qrDataName)
        if (readData is CarQRReaderAPIResponse) {
        }

        val adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return manufactures.size
            }

            override fun getItem(position: Int): Any? {
                return null
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                val v = convertView ?: inflater?.inflate(R.layout.view_myss_listcell, parent, false)
                v?.let {
                    // The row's view id is set to its position so that the click listener can
                    // match rows by id.
                    it.id = position
                    it.findViewById<TextView>(R.id.ssNameTextView).text = manufactures[position].manufacturer_name
                    // Redraws the radio image from currentSelected, so a row scrolled back into
                    // view keeps its state.
                    it.findViewById<ImageView>(R.id.selectImage).setImageResource(
                        if (currentSelected == it.id) R.drawable.radio_on else R.drawable.radio_off
                    )
                }
                return v
            }
        }

        list.adapter = adapter
        // Only the children that are currently visible are updated. The tapped view's id, which is
        // its position, becomes currentSelected, and every other row is switched off. Rows off
        // screen take their state from getView.
        list.setOnItemClickListener { _, view, _, _ ->
            repeat(list.childCount) { index ->
                list.getChildAt(index)?.let {
                    it.findViewById<ImageView>(R.id.selectImage).setImageResource(
                        if (it.id == view.id) {
                            currentSelected = it.id
                            R.drawable.radio_on
                        } else R.drawable.radio_off
                    )
                }
            }
        }

        val button = findViewById<Button>(R.id.okButton)
        button.setOnClickListener {
            if (currentSelected == -1) return@setOnClickListener
            val intent = Intent(this, QrReadEndActivity::class.java)
            intent.putExtra(qrDataName, data)
            // makerIndex carries the list position, which is an index into manufactures.
            intent.putExtra(makerIndex, currentSelected)
            startActivityForResult(intent, QrReadActivity.READEND_REQUEST)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == QrReadActivity.READEND_REQUEST) {
            when (resultCode) {
                // Only 901 is handled: it passes the returned intent upward and closes this
                // screen. Any other code leaves the user here to choose again.
                901 -> {
                    setResult(901, data)
                    finish()
                }
            }
        }
    }
}
