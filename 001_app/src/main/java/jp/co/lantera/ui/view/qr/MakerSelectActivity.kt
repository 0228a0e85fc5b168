package jp.co.lantera.ui.view.qr

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.fragment.app.Z_2
import app.activity.ResultLauncher
import app.api.model.CarQRReaderAPIResponse
import app.callback.CallbackDispatcher
import app.core.StateHolder
import app.extensions.getSerializableExtraCompat
import app.extensions.setOnSingleClickListener
import app.lambda.SuspendFunction
import app.qr.MakerItemClickListener
import app.qr.MakerListAdapter
import app.views.ViewFinder
import app.webview.BaseActivity
import kotlin.jvm.internal.r_2

/**
 * Lets the user pick one maker from the scanned response's manufactures list, then confirm with
 * the OK button.
 */
class MakerSelectActivity : BaseActivity() {
    lateinit var binding: StateHolder
    val resultLauncher: ResultLauncher = this.registerForActivityResult(Z_2(3), CallbackDispatcher(14, this))

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Bind the layout's views; a missing view is a fatal layout error
        val root = this.layoutInflater.inflate(2131558430, null, false)
        val listView = ViewFinder.findChildViewById(root, 2131362316) as ListView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362316))
        val okButton = ViewFinder.findChildViewById(root, 2131362424) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362424))
        ViewFinder.findChildViewById(root, 2131362602) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131362602))
        val root1 = root as RelativeLayout
        this.binding = StateHolder()
        this.binding.primary = listView
        this.binding.secondary = okButton

        setContentView(root1)

        val binding = this.binding
        val listView2 = binding.primary as ListView

        // Without the scanned response there is nothing to list, so setup stops here: the list
        // gets no adapter and the OK button stays unwired.
        val initialHolder = getSerializableExtraCompat(
            intent,
            "qrDataName",
            CarQRReaderAPIResponse::class.java
        ) ?: return
        // One holder, starting at -1, is shared by the adapter, the click listener and the OK
        // handler, so all three read and write the same selection.
        val selectedIndex = r_2(0).apply { a = -1 }
        val adapter = MakerListAdapter(
            this,
            initialHolder.manufactures,
            selectedIndex
        )

        listView2.adapter = adapter
        listView2.onItemClickListener = MakerItemClickListener(listView2, this, selectedIndex)

        val binding2 = this.binding
        val okButton1 = binding2.secondary as Button
        setOnSingleClickListener(okButton1, SuspendFunction(this, initialHolder, selectedIndex, 2))
    }

}
