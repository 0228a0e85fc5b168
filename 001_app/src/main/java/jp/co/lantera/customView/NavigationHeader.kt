/*
 * Builds a header bar from the navigation_header layout, reading its title and back-button
 * visibility from XML attributes in the constructor. Screens then adjust it through setters for
 * the title, the back and config buttons, their tap actions, and a switch to the house-card
 * background. Once setNotificationDetailHeader has been called, both visibility callbacks set the
 * header back to VISIBLE whenever it or its window is reported as not visible.
 */
package jp.co.lantera.customView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager

// カスタムヘッダー
class NavigationHeader(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs){

    private val backButton: ImageView
    private val titleView: TextView
    private val configImage: ImageView
    private val headerImage : ImageView
    private val headerImageHouseCard: ImageView

    // 通知詳細ページからの参照かどうか
    private var isNotificationDetailHeader = false

    // 設定ボタンの表示状態
    private var isConfigVisible = true

    init {
        // コンポーネント。xmlをBindし、コンポーネントを表示
        val inflater = LayoutInflater.from(context)
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below must come after this line.
        inflater.inflate(R.layout.navigation_header, this)

        // 属性値の取得
        val a = context.obtainStyledAttributes(attrs, R.styleable.NavigationHeader,0, R.style.NavigationHeader)

        // コンポーネントの用意
        backButton = findViewById(R.id.backButton)
        titleView = findViewById(R.id.title)
        titleView.text= a.getString(R.styleable.NavigationHeader_title)
        // A true hasBackButton attribute shows the back button; false or unset leaves it INVISIBLE.
        backButton.visibility = if (a.getBoolean(R.styleable.NavigationHeader_hasBackButton, false)) View.VISIBLE else View.INVISIBLE
        isConfigVisible = a.getBoolean(R.styleable.NavigationHeader_hasBackButton, false)
        // The typed array is recycled here, so every attribute read must come before this line.
        a.recycle()
        configImage = findViewById(R.id.configImage)
        headerImage = findViewById(R.id.backGround)
        headerImageHouseCard = findViewById(R.id.backGroundForHouseCard)
    }

    /**
     * 通知詳細ページ戻るボタン押下の際に非表示にならない場合の処理
     * @param visibility 表示状態 int型の定数値
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // The flag is never cleared, so this forced re-show lasts for the life of this view.
        if (isNotificationDetailHeader) {
            if(visibility != View.VISIBLE) {
                // 通知詳細ページからの戻るボタンの場合
                setVisibility(VISIBLE)
            }
        }
    }

    /**
     * 通知詳細ページ戻るボタン押下の際に非表示にならない場合の処理
     * @param visibility 表示状態 int型の定数値
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (isNotificationDetailHeader) {
            if(visibility != View.VISIBLE) {
                // 通知詳細ページからの戻るボタンの場合
                setVisibility(VISIBLE)
            }
        }
    }

    /**
     * タイトル設定
     * @param title 新しいタイトル値
     */
    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * 表示状態をセットする
     * @param isHidden 戻るボタンを表示するか true...表示しない, false...表示する
     */
    fun backButtonVisible(isHidden: Boolean) {
        // The change is posted to the main looper, so it may be called from any thread but applies
        // later; an isBackButtonHidden call right after still sees the old state.
        Handler(Looper.getMainLooper()).post{
            backButton.visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * 表示状態を取得する
     * @return 戻るボタンが非表示かどうか
     */
    fun isBackButtonHidden() : Boolean {
        // Only INVISIBLE counts as hidden; a back button set to GONE reports false here and also
        // false from isBackButtonVisible.
        return (backButton.visibility == View.INVISIBLE)
    }

    /**
     * 表示状態をセットする
     * @param visible 設定ボタンを表示するか true...表示する, false...表示しない
     */
    fun configVisible(visible: Boolean) {
        configImage.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 戻るボタンのアクション
     */
    fun setBackButtonAction(action: () -> Unit) {
        backButton.setOnTouchListener(object : View.OnTouchListener {
            // The listener runs for every touch event the button receives, not only a completed
            // tap; returning false passes the event on to the button's default handling.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                AnalyticsManager.sendEvent("HeaderButton", mapOf(Pair("MOVED_BACK", "TAP")))
                action()
                return false
            }
        })
    }

    /**
     * 設定ボタンのアクション
     */
    fun setConfigButtonAction(action: () -> Unit) {
        configImage.setOnClickListener {
            action()
        }
    }

    fun showHouseCardHeader() {
        // GONE rather than INVISIBLE means the default background takes no layout space.
        headerImage.visibility = View.GONE
        headerImageHouseCard.visibility = View.VISIBLE
    }

    fun isBackButtonVisible() : Boolean {
        return backButton.visibility == View.VISIBLE
    }

    fun setNotificationDetailHeader() {
        isNotificationDetailHeader = true
    }
}
