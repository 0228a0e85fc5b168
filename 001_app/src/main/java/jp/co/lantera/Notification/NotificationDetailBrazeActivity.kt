/*
 * Shows the detail screen for a notification passed in the launching intent. It fills a title,
 * info label, date, an optional image downloaded on a background thread, and up to three texts and
 * two buttons driven by the notification's extras map. A button tap does not navigate at once: it
 * stores a URL in deeplinkUrl and finishes. onDestroy then reloads the main screen's badge and
 * either opens a mail app or hands the URL to the main activity. The third text can turn the
 * support address into a tappable link that opens a prefilled mail.
 */
package jp.co.lantera.Notification

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import java.net.URL
import java.util.regex.Pattern

import jp.co.lantera.R
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.dateToString
import jp.co.lantera.common.getBodyFromMailUrl
import jp.co.lantera.common.getMailAddress
import jp.co.lantera.common.getSubjectFromMailUrl
import jp.co.lantera.customView.NavigationHeader

import kotlin.concurrent.thread

/**
 * All layout work happens once in onCreate; any missing or malformed extra hides its view or falls
 * back to a default size or color rather than failing.
 */
class NotificationDetailBrazeActivity: CommonActivity() {
    companion object {
        /**
         * Used twice: compiled as a regex in setMailLink to find the address in the third text,
         * and as the recipient in launchMail when none is given.
         */
        const val DEFAULT_MAIL_ADDRESS = "contact@support.example"

        const val DEFAULT_MAIL_BODY =
            "お問い合わせの際は、下記内容をご記入ください。\n" +
                    "[ お名前(*) ]\n" +
                    "[ お名前ふりがな(*)]\n" +
                    "[ 電話番号(*) ]\n" +
                    "[ 生年月日(*)]\n" +
                    "[ 住所 ]\n" +
                    "[ ご利用ＳＳ名 ]\n" +
                    "[ ご利用日時 ]\n" +
                    "[ お問い合わせ内容(*) ]\n" +
                    "(*)は必須記入事項"

        /**
         * Both font sizes are applied with COMPLEX_UNIT_DIP, so they are dp values, not sp.
         */
        const val DEFAULT_FONT_SIZE = 14f
        const val DEFAULT_BUTTON_FONT_SIZE = 16f
    }

    /**
     * Set in onCreate before any view is filled; every later read assumes it is initialized.
     */
    private lateinit var notification: BrazeNotificationDetail

    // 画面を閉じた後に遷移させたい画面のURL
    private var deeplinkUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_detail_braze)

        // If the extra is missing, the cast of null to the non-null type throws and the screen
        // never opens.
        notification = intent.getSerializableExtra("notification") as BrazeNotificationDetail

        findViewById<NavigationHeader>(R.id.navigationHeader).apply {
            setNotificationDetailHeader()
            setBackButtonAction {
                finish()
            }
        }

        // タイトル
        findViewById<TextView>(R.id.titleText).apply {
            text = notification.title
        }

        // お知らせ種別（ss名）
        findViewById<TextView>(R.id.ssNameText).apply {
            text = notification.info
        }

        // 日付
        findViewById<TextView>(R.id.dateText).apply {
            text = dateToString(notification.date, "yyyy/MM/dd")
        }

        // 画像
        if (notification.brazeImageUrl.isNotEmpty()) {
            // Runs the network read off the main thread; the image view keeps its layout state
            // until the download finishes.
            thread {
                // Any exception, or a stream BitmapFactory cannot decode and so returns null, ends
                // the thread without touching the UI.
                val bitmap = try {
                    URL(notification.brazeImageUrl).openConnection().getInputStream().use {
                        BitmapFactory.decodeStream(it)
                    }
                } catch (e: Exception) {
                    null
                } ?: return@thread
                // Views may only be changed on the main thread, so the bitmap is handed back
                // through runOnUiThread.
                runOnUiThread {
                    findViewById<ImageView>(R.id.topImage).apply {
                        setImageBitmap(bitmap)
                        resizeImage(this, bitmap)
                    }
                }
            }
        } else {
            findViewById<ImageView>(R.id.topImage).apply {
                visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.upperText).apply {
            // The detail arrives with literal backslash-n pairs, which are turned into real line
            // breaks here; the same is done for text2 and text3.
            text = notification.detail.replace("\\n", "\n")

            // setTextSize returns Unit, so let yields a non-null value and the elvis branch runs
            // only when the key is absent or not a number. Sizes are read as dp.
            notification.extras?.get("font_size1")?.toFloatOrNull()?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, it)
            } ?: apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FONT_SIZE)
            }
        }

        // ボタン１
        findViewById<Button>(R.id.upperButton).apply {
            // Button 1 is shown only when extras hold button1_name and notification.url is
            // non-null; either missing hides it.
            if (notification.extras?.get("button1_name") != null) {
                if (notification.url != null) {
                    // ボタン名
                    text = notification.extras?.get("button1_name")

                    // フォントサイズ
                    notification.extras?.get("button1_font_size")?.toFloatOrNull()?.let {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, it)
                    } ?: apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BUTTON_FONT_SIZE)
                    }

                    // ボタン色
                    notification.extras?.let {
                        val colorCode = it["button1_color"]
                        // Color.parseColor throws on malformed input, so the code is first checked
                        // by checkColorCode; an invalid code keeps the layout's background.
                        if (colorCode != null && colorCode.checkColorCode()) {
                            background = changeButtonColor(Color.parseColor(colorCode))
                        }
                    }

                    // ボタン遷移処理
                    setOnClickListener {
                        deeplinkUrl = notification.url
                        finish()
                    }
                } else {
                    visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }

        // 文章２
        findViewById<TextView>(R.id.middleText).apply {
            if (notification.extras?.get("text2") == null) {
                visibility = View.GONE
            } else {
                text = (notification.extras?.get("text2") ?:"").replace("\\n", "\n")
                notification.extras?.get("font_size2")?.toFloatOrNull()?.let {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, it)
                } ?: apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FONT_SIZE)
                }
            }
        }

        // ボタン２
        findViewById<Button>(R.id.middleButton).apply {
            if (notification.extras?.get("button2_name") != null) {
                // Unlike button 1, button 2 takes its target from the url2 extra rather than
                // notification.url.
                if (notification.extras?.get("url2") != null) {
                    // ボタン名
                    text = notification.extras?.get("button2_name")

                    // フォントサイズ
                    notification.extras?.get("button2_font_size")?.toFloatOrNull()?.let {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, it)
                    } ?: apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BUTTON_FONT_SIZE)
                    }

                    // ボタン色
                    notification.extras?.let {
                        val colorCode = it["button2_color"]
                        if (colorCode != null && colorCode.checkColorCode()) {
                            background = changeButtonColor(Color.parseColor(colorCode))
                        }
                    }

                    // ボタン遷移処理
                    setOnClickListener {
                        deeplinkUrl = notification.extras?.get("url2")
                        finish()
                    }
                } else {
                    visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }

        // 文章３
        findViewById<TextView>(R.id.lowerText).apply {
            if (notification.extras?.get("text3") == null) {
                visibility = View.GONE
            } else {
                // Only the third text gets setMailLink, so it is the only one that can contain a
                // tappable mail link.
                text = setMailLink(
                    (notification.extras?.get("text3") ?:"").replace("\\n", "\n")
                )
                setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    notification.extras?.get("font_size3")?.toFloatOrNull() ?: DEFAULT_FONT_SIZE
                )
                // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Runs on every destroy; deeplinkUrl is non-null only after a button tap, so a plain back
     * press just reloads the badge.
     */
    override fun onDestroy() {
        super.onDestroy()

        // バッジ更新
        AppInfomation.mainActivity?.badgeReload()

        // 画面遷移時遷移URLがあれば実行
        deeplinkUrl?.execDeeplink()
    }

    // 遷移URLより画面遷移を実行
    private fun String.execDeeplink() {
        // Matches "mailto:" anywhere in the string, not only as a prefix; the values from the
        // three mail helpers go into launchMail.
        if (contains("mailto:")) {
            launchMail(
                subject = getSubjectFromMailUrl(this),
                body = getBodyFromMailUrl(this),
                address = getMailAddress(this),
            )
        } else {
            // When mainActivity is null, the URL is silently dropped.
            AppInfomation.mainActivity?.deeplink(this)
        }
    }

    // 本文中の問い合わせ先アドレスをメール起動リンクにする
    private fun setMailLink(text: String): SpannableString {
        // Only the first occurrence of DEFAULT_MAIL_ADDRESS becomes clickable. If none is found,
        // start and end stay 0, so a zero-length span is set at index 0. For example, if the
        // address starts at index 10 of the text, the span covers 10 up to 10 plus its length.
        // Empty text gets no span.
        return SpannableString(text).apply {
            if (text.isNotEmpty()) {
                val pattern = Pattern.compile(DEFAULT_MAIL_ADDRESS)
                val matcher = pattern.matcher(text)
                var start = 0
                var end = 0
                if (matcher.find()) {
                    start = matcher.start()
                    end = matcher.end()
                }

                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The body is the inquiry template followed by popinfoID and b_cleID. If
                        // homeAPIResponse or customer is null, string concatenation appends the
                        // text "null" for the last line.
                        launchMail(
                            subject = "brazeコンテンツカード : ${notification.title}",
                            body = "お問い合わせの際は、下記内容をご記入ください。\n" +
                                    "[ お名前(*) ]\n" +
                                    "[ お名前ふりがな(*)]\n" +
                                    "[ 電話番号(*) ]\n" +
                                    "[ 生年月日(*)]\n" +
                                    "[ 住所 ]\n" +
                                    "[ ご利用ＳＳ名 ]\n" +
                                    "[ ご利用日時 ]\n" +
                                    "[ お問い合わせ内容(*) ]\n" +
                                    "(*)は必須記入事項\n" +
                                    AppInfomation.popinfoID + "\n" +
                                    AppInfomation.homeAPIResponse?.customer?.b_cleID
                        )
                    }

                    // Only calls super, so the span keeps the default link look of link color and
                    // underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                    }
                }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; recipient, subject
     * and body travel as extras.
     */
    private fun launchMail(subject: String, body: String, address: String? = null) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        // A null address falls back to DEFAULT_MAIL_ADDRESS, so the intent always has one
        // recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address ?: DEFAULT_MAIL_ADDRESS))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)

        startActivity(intent)
    }

    // ボタンの色変更
    private fun changeButtonColor(color: Int): Drawable? {
        // If the drawable cannot be loaded, null is returned and the button's background is
        // cleared.
        return ResourcesCompat.getDrawable(resources, R.drawable.clear_corner, null)?.apply{
            setTint(color)
        }
    }

    // 画像の読み込み成功時にバナーのサイズを変更
    private fun resizeImage (imageView: ImageView, bitmap: Bitmap ){
        // Keeps the bitmap's aspect ratio at the view's current width. For example, a 600×300
        // bitmap gives ratio 0.5, so a 1080 px wide view gets a height of 540.
        val ratio = bitmap.height.toDouble() / bitmap.width
        imageView.layoutParams.also {
            it.width = imageView.width
            it.height = (imageView.width * ratio).toInt()
        }.also {
            imageView.layoutParams = it
        }
    }

    // カスタムキーで渡された背景色のフォーマットが間違っていないかチェック
    private fun String.checkColorCode(): Boolean {
        // Requires "#" plus six (or eight, with alpha) hex digits and nothing else, e.g. "#FF8800"
        // passes while "FF8800" and "#F80" do not.
        return Regex("^#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?$").containsMatchIn(this)
    }
}
