/*
 * Lays out the area under a QR code: two text rows, a button, a detail link and a border line,
 * each shown or hidden by a three-character card code assigned to cardType. The setter splits the
 * code into type, status and tmp, then the is* checks on those chars pick the layout. Click
 * handlers are attached through setButtonAction and setDetailAction, and isPointDetailButton reads
 * the button label that the setter chose.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.lantera.R

class UnderQRView(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes) {
    companion object {
        const val CASH_POINT_DETAIL_BUTTON = "キャッシュバックポイント明細"
        const val COSMO_THE_CARD_BUTTON = "コスモ・ザ・カード登録"
    }

    /**
     * A value needs at least three chars or the indexing throws. A null value leaves type, status
     * and tmp unchanged but still shows the default layout.
     */
    var cardType: String? = null
        set(value) {
            //type:0=ダウンロードクーポン, 1=メインカード, 2=CMSキャッシュ, 3=OPAS, 6=B'CLE
            //status: 0=有効, 1=無効
            //tmp:1=仮カード番号

            //代入されたカードタイプを変数に保持
            if (value != null) {
                type = value[0]
                status = value[1]
                tmp = value[2]
            }

            //表示初期化(ダウンロードクーポン、B'CLE、CMSキャッシュカード、仮カード番号)
            if (value == null || isDownload() || isBcle() || isCmsCash() || isTempCard()) {
                topText.visibility = View.VISIBLE
                button.visibility = View.VISIBLE
                button.text = COSMO_THE_CARD_BUTTON
                bottomText.visibility = View.VISIBLE
                detailText.visibility = View.GONE
                borderLine.visibility = View.VISIBLE
            //メインカード、OPASカードの時
            } else if (isTheCard()) {
                topText.visibility = View.GONE

                //有効なカード番号
                if(isEnable()) {
                    button.visibility = View.VISIBLE
                    button.text = CASH_POINT_DETAIL_BUTTON
                } else {
                    //無効なカード番号
                    button.visibility = View.GONE
                }

                bottomText.visibility = View.GONE
                //キャッシュバックポイントが使えるカードのみ明細ボタンが使える
                detailText.visibility = if (isHouse() && isEnable()) View.VISIBLE else View.GONE
                //何も見えないなら境界を消す
                borderLine.visibility = if (isAllGone()) View.GONE else View.VISIBLE
            }

            field = value
        }




    /**
     * The cardType setter sets these; assigning them directly does not update the views.
     */
    var type: Char? = null
    var status: Char? = null
    var tmp: Char? = null


    fun isDownload(): Boolean {
        // A missing type counts as a download coupon.
        val use: Char = type ?: return true
        return  use == '0'
    }

    fun isTheCard(): Boolean {
        val use: Char = type ?: return false
        return  (use == '1' || use == '3')
    }

    fun isHouse(): Boolean {
        val use: Char = type ?: return false
        return  (use == '1')
    }

    fun isOpas(): Boolean {
        val use: Char = type ?: return false
        return  (use == '3')
    }

    fun isBcle(): Boolean {
        val use: Char = type ?: return false
        return  (use == '6')
    }

    fun isCardMember(): Boolean {
        val use: Char = type ?: return false
        // True for types '1', '3' and '6'.
        return  (isTheCard() || isBcle())
    }

    fun isCmsCash(): Boolean {
        val use: Char = type ?: return false
        return  (use == '2')
    }

    fun isEnable(): Boolean {
        // A missing status counts as enabled.
        val useStatus: Char = status ?: return true
        return (useStatus == '0')
    }

    fun isTempCard(): Boolean {
        val temp: Char = tmp ?: return false
        return (temp == '1')
    }


    /**
     * Compares the label text, so the result reflects the last label the setter gave, even while
     * the button is hidden.
     */
    fun isPointDetailButton(): Boolean = this.button.text == CASH_POINT_DETAIL_BUTTON
    private fun isAllGone(): Boolean = this.topText.visibility == View.GONE && this.button.visibility == View.GONE && this.bottomText.visibility == View.GONE && this.detailText.visibility == View.GONE


    fun setButtonAction(action: () -> Unit) {
        // Replaces any earlier click listener on the button.
        button.setOnClickListener({
            action()
        })
    }

    fun setDetailAction(action: () -> Unit) {
        detailText.setOnClickListener({
            action()
        })
    }

    /**
     * Assigned in init once the layout is inflated; the cardType setter reads these views.
     */
    private val borderLine: View
    private val topText: TextView
    private val button: Button
    private val bottomText: TextView
    private val detailText: TextView

    init {
        //inflate(子のView, 親のView)
        LayoutInflater.from(context).inflate(R.layout.under_qr_view, this)

        //findViewByIdの前にinflateが必要
        borderLine = findViewById<View>(R.id.borderLine)
        topText = findViewById<TextView>(R.id.topText)
        button = findViewById<Button>(R.id.button)
        bottomText = findViewById<TextView>(R.id.bottomText)
        detailText = findViewById<TextView>(R.id.detailText)
    }
}
