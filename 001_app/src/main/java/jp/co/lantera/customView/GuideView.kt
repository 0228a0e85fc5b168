/*
 * Inflates a guide panel of four text links. Once setButtonAction has been called, each link logs
 * an analytics tap event and hands a WebViewFragment for one carwash guide page to the caller's
 * callback, which decides how to show it. Each page URL is built at tap time from the web view
 * domain, a fixed relative path and a query string made of app-wide values plus the four public
 * fields, so the host should set those fields before a tap.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import unnamed.ENVIRONMENT

class GuideView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    companion object {
        /**
         * Relative paths are joined to the domain with a "/" and followed by the query string, as
         * in domain + "/carwash/userguide/qa?tsid=...".
         */
        const val WHAT_IS_CAR_WASH_URL = "carwash/userguide/explanation"
        const val COURSE_AND_PRICE_URL = "carwash/userguide/price"
        const val QA_URL = "carwash/userguide/qa"
        const val TERMS_URL = "carwash/userguide/terms"
    }

    private val whatIsCarWash: TextView
    private val courseAndPrice: TextView
    private val qa: TextView
    private val terms: TextView

    /**
     * These start as empty strings in init, and whatever they hold when a link is tapped goes into
     * the query.
     */
    var authId: String
    var ssCode: String
    var cardNo: String
    var pinCd: String

    /**
     * Being a getter, it is rebuilt on every read, so it picks up values changed after
     * setButtonAction.
     */
    private val parameters: String
        get() = "?tsid=" + AppInfomation.tsid + "&otoken=" + AppInfomation.oneTimeToken +
                "&popinfoid=" + AppInfomation.popinfoID + "&authid=" + authId + "&ss_code=" + ssCode +
                "&card_no=" + cardNo + "&pin_cd=" + pinCd

    fun show() {
        visibility = View.VISIBLE
    }

    fun hidden() {
        // GONE also gives up the panel's layout space, unlike INVISIBLE.
        visibility = View.GONE
    }

    /**
     * Replaces any listeners set before; without this call the links do nothing when tapped.
     */
    fun setButtonAction(clicked: (WebViewFragment) -> Unit) {
        whatIsCarWash.setOnClickListener {
            AnalyticsManager.sendEvent("CarWashGuideButton", mapOf("MOVED_CARWASH_CARD" to "TAP"))

            clicked(WebViewFragment.getFragment(ENVIRONMENT.getWebViewCarWashDomain() + "/" + WHAT_IS_CAR_WASH_URL + parameters, true,
                    context.getString(R.string.text_what_is_car_wash)))
        }

        courseAndPrice.setOnClickListener {
            AnalyticsManager.sendEvent("CarWashGuideButton", mapOf("MOVED_CARWASH_COURSE" to "TAP"))

            clicked(WebViewFragment.getFragment(ENVIRONMENT.getWebViewCarWashDomain() + "/" + COURSE_AND_PRICE_URL + parameters, true,
                    context.getString(R.string.text_course_price)))
        }

        qa.setOnClickListener {
            AnalyticsManager.sendEvent("CarWashGuideButton", mapOf("MOVED_CARWASH_FAQ" to "TAP"))

            clicked(WebViewFragment.getFragment(ENVIRONMENT.getWebViewCarWashDomain() + "/" + QA_URL + parameters, true,
                    context.getString(R.string.text_qa)))
        }

        terms.setOnClickListener {
            AnalyticsManager.sendEvent("CarWashGuideButton", mapOf("MOVED_CARWASH_KIYAKU" to "TAP"))

            clicked(WebViewFragment.getFragment(ENVIRONMENT.getWebViewCarWashDomain() + "/" + TERMS_URL + parameters, true,
                    context.getString(R.string.text_terms)))
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        // Attaches the layout to this view so the findViewById calls below can find its four
        // links.
        inflater.inflate(R.layout.view_guide, this)

        whatIsCarWash = findViewById(R.id.whatIsCarWash)
        courseAndPrice = findViewById(R.id.courseAndPrice)
        qa = findViewById(R.id.faq)
        terms = findViewById(R.id.terms)

        authId = ""
        ssCode = ""
        cardNo = ""
        pinCd = ""
    }
}
