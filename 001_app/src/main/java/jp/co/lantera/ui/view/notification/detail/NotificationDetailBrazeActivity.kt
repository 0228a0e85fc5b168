/*
 * Builds a notification detail screen from a BrazeNotificationParcel passed in the launching
 * intent under "notification". It fills the title, subtitle, date and body, then shows or hides up
 * to two styled buttons and two extra text blocks depending on keys in the parcel's payload string
 * map. The toolbar icons and buttons get BrazeNotificationActionHandler instances, each created
 * with the activity and a number. The companion functions take the activity as an argument:
 * handleLinkClick opens mailto links in a mail app and other URLs in a viewer, and
 * trackButtonClick logs Braze and tracking events. trackButtonClick reads the notification field,
 * so it depends on onCreate having set it first.
 */
package jp.co.lantera.ui.view.notification.detail

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import app.engagement.EventTracker
import app.image.getSerializableExtraCompat
import app.image.setOnSingleClickListener
import app.home2.LambdaAdapter
import app.notification2.BrazeNotificationActionHandler
import app.notification2.BrazeNotificationParcel
import app.notification2.ContactLinkSpan
import app.ui.binding.IncludeToolbarBinding
import app.ui.binding.NotificationDetailBinding
import app.webview.BaseActivity
import com.braze.Braze
import jp.co.lantera.R
import jp.co.lantera.common.dateToString
import jp.co.lantera.common.getBodyFromMailUrl
import jp.co.lantera.common.getSubjectFromMailUrl
import kotlin.concurrent.thread

class NotificationDetailBrazeActivity : BaseActivity() {
    lateinit var binding: NotificationDetailBinding
    /**
     * Set once in onCreate from the intent extra and later read by trackButtonClick; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var notification: BrazeNotificationParcel

    override fun attachBaseContext(newBase: Context) {
        // Every text size below is set in sp, so pinning fontScale to 1 makes a payload value such
        // as 14 render at 14sp times the screen density, whatever the user's accessibility text
        // size is.
        val overrideConfiguration = Configuration(newBase.resources.configuration).apply {
            // Ignore the system font scale
            fontScale = 1.0f
        }
        val context = newBase.createConfigurationContext(overrideConfiguration)
        super.attachBaseContext(context)
    }

    fun sendEmail(subject: String?, body: String?, toAddress: String?) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle mail; the
        // recipient goes in EXTRA_EMAIL and falls back to a fixed default when toAddress is null.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(toAddress ?: "contact@support.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Use shared navbar
        val toolbar = IncludeToolbarBinding.bind(findViewById(R.id.toolbar_include))

        // The !! makes this screen require the extra: a missing extra or one of another type
        // throws NullPointerException here.
        notification = intent.getSerializableExtraCompat("notification", BrazeNotificationParcel::class.java)!!
        toolbar.title.visibility = View.VISIBLE
        toolbar.backIcon.visibility = View.VISIBLE
        toolbar.icSupport.visibility = View.VISIBLE
        toolbar.extraIcon.visibility = View.GONE
        toolbar.extraLayout.visibility = View.GONE

        // Each handler gets the activity and a distinct number: 2 for back, 3 for support, and
        // further down 0 for button1 and 1 for button2.
        toolbar.backIcon.setOnSingleClickListener(BrazeNotificationActionHandler(this, 2))
        toolbar.icSupport.setOnSingleClickListener(BrazeNotificationActionHandler(this, 3))

        toolbar.title.text = getText(R.string.oshirase)

        with(binding) {
            title.text         = notification.title
            subtitle.text      = notification.subtitle
            dateText.text      = dateToString(notification.date, "yyyy/MM/dd")
            // A non-empty supportUrl keeps the link area and runs LambdaAdapter(24, this).invoke()
            // on a new thread, so onCreate does not wait for it; an empty one hides the link area.
            if (notification.supportUrl.length > 0) {
                thread { LambdaAdapter(24, this@NotificationDetailBrazeActivity).invoke() }
            } else {
                binding.linkArea.visibility = View.GONE
            }
            // Turns the two-character sequence backslash-n into a real line break, so "A\nB" sent
            // as escaped text shows as two lines; text2 and text3 get the same treatment.
            body.text          = notification.body.replace("\\n", "\n")
            
            val payload = notification.payload
            
            // text1 (body) font size
            val fontSize1 = payload?.get("font_size1")?.toFloat() ?: 14f
            // font_size1 is parsed with toFloat, so "18" gives 18sp and a missing key gives 14sp;
            // a non-numeric value throws NumberFormatException and aborts onCreate, as do the
            // other size keys.
            binding.body.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize1)
            
            // button1
            val button1name = payload?.get("button1_name")
            // button1 shows only when the payload has button1_name and the parcel has a non-null
            // button1Url; if either is missing, it is hidden.
            if (button1name == null) {
                binding.button1.visibility = View.GONE
            } else {
                if (notification.button1Url == null) {
                    binding.button1.visibility = View.GONE
                } else {
                    binding.button1.text = payload?.get("button1_name")
                    
                    // button1 font size
                    val button1FontSize = payload?.get("button1_font_size")?.toFloat() ?: 16f
                    // Buttons default to 16sp, while the text blocks default to 14sp.
                    binding.button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, button1FontSize)

                    // button1 color
                    payload?.get("button1_color")?.let { colorString ->
                        if ("^#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?$".toRegex().containsMatchIn(colorString)) {
                            // The regex accepts "#" plus 6 or 8 hex digits, which Color.parseColor
                            // reads as RRGGBB or AARRGGBB, so "#80FF0000" gives half-transparent
                            // red. Any other form leaves the default background in place.
                            val color = Color.parseColor(colorString)
                            val originalDrawable: Drawable? = resources.getDrawable(R.drawable.button_detail, null)
                            originalDrawable?.setTint(color)
                            binding.button1.background = originalDrawable
                        }
                    }

                    binding.button1.setOnSingleClickListener(BrazeNotificationActionHandler(this@NotificationDetailBrazeActivity, 0))
                }
            }
            
            // text2
            val text2 = payload?.get("text2")
            // text2 is optional; without the key the view is hidden and font_size2 is never read.
            if (text2 == null) {
                binding.text2.visibility = View.GONE
            } else {
                binding.text2.text = text2.replace("\\n", "\n")
                
                // text2 font size
                val fontSize2 = payload?.get("font_size2")?.toFloat() ?: 14f
                binding.text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize2)
            }
            
            // button2
            val button2name = payload?.get("button2_name")
            if (button2name == null) {
                binding.button2.visibility = View.GONE
            } else {
                // Unlike button1, button2 requires a url2 key in the payload rather than a parcel
                // field.
                if (payload?.get("url2") == null) {
                    binding.button2.visibility = View.GONE
                } else {
                    binding.button2.text = payload?.get("button2_name")
                    
                    // button2 font size
                    val button2FontSize = payload?.get("button2_font_size")?.toFloat() ?: 16f
                    binding.button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, button2FontSize)
                    
                    // button2 color
                    payload?.get("button2_color")?.let { colorString ->
                        if ("^#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?$".toRegex().containsMatchIn(colorString)) {
                            val color = Color.parseColor(colorString)
                            val originalDrawable: Drawable? = resources.getDrawable(R.drawable.button_detail, null)
                            originalDrawable?.setTint(color)
                            binding.button2.background = originalDrawable
                        }
                    }

                    binding.button2.setOnSingleClickListener(BrazeNotificationActionHandler(this@NotificationDetailBrazeActivity, 1))
                }
            }
            
            // text3 (email link)
            val text3 = payload?.get("text3")
            if (text3 == null) {
                binding.text3.visibility = View.GONE
            } else {

                val text3Processed = text3.replace("\\n", "\n")
                
                val spannableString = SpannableString(text3Processed)
                
                // For non-empty text, the span covers the first match of the fixed support
                // address; if the address starts at index 5, the span runs from 5 to 5 plus its
                // length. Without a match, the span is empty at 0..0.
                if (text3Processed.isNotEmpty()) {
                    val pattern = java.util.regex.Pattern.compile("contact@support.example")
                    val matcher = pattern.matcher(text3Processed)
                    
                    val startIndex: Int
                    val endIndex: Int
                    
                    if (matcher.find()) {
                        startIndex = matcher.start()
                        endIndex = matcher.end()
                    } else {
                        startIndex = 0
                        endIndex = 0
                    }
                    
                    spannableString.setSpan(ContactLinkSpan(this@NotificationDetailBrazeActivity), startIndex, endIndex, android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                
                // Empty text3 still sets an empty SpannableString, so the view stays visible with
                // no span.
                binding.text3.text = spannableString
                
                // text3 font size
                val fontSize3 = payload?.get("font_size3")?.toFloat() ?: 14f
                binding.text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize3)
                
                // Without LinkMovementMethod, the TextView does not pass taps to the spans in its
                // text.
                binding.text3.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            }
        }

        // Fires on every onCreate, including when the activity is recreated.
        EventTracker.sendSimpleEvent("OSHIRASE_DETAIL")
    }

    companion object {
        @JvmStatic
        fun handleLinkClick(activity: NotificationDetailBrazeActivity, url: String) {
            // Mail links leave this screen open after the mail app starts, while other URLs finish
            // it once the viewer is launched.
            if (url.startsWith("mailto:")) {
                val subject = getSubjectFromMailUrl(url)
                val body = getBodyFromMailUrl(url, "")
                // Takes the text between "mailto:" and the first "?", so "mailto:name?subject=Hi"
                // yields "name".
                val emailAddress = url.split("mailto:")[1].split("?")[0]
                activity.sendEmail(subject, body, emailAddress)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(intent)
                activity.finish()
            }
        }

        @JvmStatic
        fun trackButtonClick(activity: NotificationDetailBrazeActivity, position: Int) {
            val parameters = mutableMapOf<String, String?>("CUSTOM_ACTION" to "TAP")
            val notification = activity.notification
            // The presence of canvas_id picks the parameter set: with it, api_id is sent as
            // canvas_step_id together with the canvas keys, and without it, api_id is sent as
            // campaign_id with message_variation_id. Missing keys become null values.
            if (notification.payload?.contains("canvas_id") == true) {
                parameters["canvas_id"] = notification.payload?.get("canvas_id")
                parameters["canvas_variation_id"] = notification.payload?.get("canvas_variation_id")
                parameters["canvas_step_id"] = notification.payload?.get("api_id")
            } else {
                parameters["campaign_id"] = notification.payload?.get("api_id")
                parameters["message_variation_id"] = notification.payload?.get("message_variation_id")
            }
            // Logs a click only when the cached content card list exists and contains a card whose
            // id equals the notification id; otherwise nothing is logged to Braze.
            Braze.getInstance(activity).getCachedContentCards()?.firstOrNull { it.id == notification.id }?.logClick()
            // The position is appended to the event name, so position 0 sends
            // "OshiraseBrazeButton0".
            EventTracker.sendEvent("OshiraseBrazeButton$position", parameters)
        }

    }
}
