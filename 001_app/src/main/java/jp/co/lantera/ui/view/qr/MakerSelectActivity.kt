/*
 * Shows the manufactures list from a CarQRReaderAPIResponse passed in the "qrDataName" extra and
 * lets the user pick one entry before pressing OK. A single Ref.IntRef, starting at -1 for no
 * selection, is handed to the adapter, the item click listener and the OK button's action, so all
 * three read and write the same index. If the extra is absent, onCreate returns after the layout
 * is shown, leaving the list without an adapter and the button without a listener.
 */
package jp.co.lantera.ui.view.qr

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBindings
import app.api.model.CarQRReaderAPIResponse
import app.callback.CallbackDispatcher
import app.core.StateHolder
import app.image.getSerializableExtraCompat
import app.image.setOnSingleClickListener
import app.lambda.SuspendFunction
import app.qr.MakerItemClickListener
import app.qr.MakerListAdapter
import app.webview.BaseActivity
import jp.co.lantera.R
import kotlin.jvm.internal.Ref

class MakerSelectActivity : BaseActivity() {
    lateinit var binding: StateHolder
    /**
     * Registered while the activity object is built, before it starts, which the activity result
     * API requires; results go to a CallbackDispatcher created with the value 14.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(14, this)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Bind the layout's views; a missing view is a fatal layout error
        val root = this.layoutInflater.inflate(R.layout.activity_qr_maker_select, null, false)
        val listView = ViewBindings.findChildViewById<View>(root, R.id.makerList) as ListView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.makerList))
        val okButton = ViewBindings.findChildViewById<View>(root, R.id.okButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.okButton))
        // Looked up only so a layout without the title fails here; the view is not kept.
        ViewBindings.findChildViewById<View>(root, R.id.title_layout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.title_layout))
        val root1 = root as RelativeLayout
        // The holder stores the list as primary and the OK button as secondary, and the casts
        // below depend on that pairing.
        this.binding = StateHolder()
        this.binding.primary = listView
        this.binding.secondary = okButton

        setContentView(root1)

        val binding = this.binding
        val listView2 = binding.primary as ListView

        val initialHolder = intent.getSerializableExtraCompat(
            "qrDataName",
            CarQRReaderAPIResponse::class.java
        ) ?: return
        // -1 means nothing is selected yet; the same object is shared, so a list click changes
        // what the OK action later reads.
        val selectedIndex = Ref.IntRef().apply { element = -1 }
        val adapter = MakerListAdapter(
            this,
            initialHolder.manufactures,
            selectedIndex
        )

        listView2.adapter = adapter
        listView2.onItemClickListener = MakerItemClickListener(listView2, this, selectedIndex)

        val binding2 = this.binding
        val okButton1 = binding2.secondary as Button
        // The action receives this activity, the parsed response and the same index holder, plus
        // the value 2.
        okButton1.setOnSingleClickListener(SuspendFunction(this, initialHolder, selectedIndex, 2))
    }

}
