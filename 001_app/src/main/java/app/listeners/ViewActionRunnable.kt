/*
 * Defers one of two view updates to a Runnable, so they can be posted and run later with the
 * arguments captured now. Each secondary constructor fixes impl and stores its four arguments in
 * first to fourth, in order. run casts them back to the types that constructor took.
 */
package app.listeners

import android.content.Context
import android.view.View
import com.braze.models.inappmessage.InAppMessageFull
import com.braze.ui.inappmessage.factories.DefaultInAppMessageFullViewFactory
import com.braze.ui.inappmessage.views.InAppMessageFullView
import jp.co.lantera.ui.view.customView.SpinnersView
import kotlin.jvm.internal.s_2

class ViewActionRunnable private constructor(val impl: Int, val target: View, val first: Any?,
        val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    override fun run() {
        // impl is 0 only from the first secondary constructor; any other value takes the
        // SpinnersView path.
        if(this.impl == 0) {
            DefaultInAppMessageFullViewFactory.a(this.target,
                this.first as InAppMessageFullView, this.second as InAppMessageFull,
                this.third as Context, this.fourth as View)
            return
        }
        SpinnersView.updateSelection(this.target as SpinnersView, this.first as s_2<*>, this.second as s_2<*>,
            this.third as String, this.fourth as s_2<*>)
    }

    constructor(rootView: View, messageView: InAppMessageFullView, message: InAppMessageFull, context: Context, contentView: View) :
        this(0, rootView, messageView, message, context, contentView)

    constructor(spinnersView: SpinnersView, firstRef: s_2<*>, secondRef: s_2<*>, text: String, thirdRef: s_2<*>) :
        this(1, spinnersView, firstRef, secondRef, text, thirdRef)
}
