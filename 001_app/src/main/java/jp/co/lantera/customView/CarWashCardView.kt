/*
 * A card view inflates a car-wash layout and switches its child views between display states that
 * depend on a nullable HomeAPIResponse.CarWash. setResponse stores the login flag and the
 * response, then picks one state method: zero balance, low balance, normal balance, initial
 * benefit on or off, or no service. Each state method sets the amount text, charge button, alert
 * area, expiry message, menu text, card button and history or trial buttons, and most then call
 * setInService. The predicates, dialog checks, getters and URL builder all read the stored
 * response, so they only have meaning after setResponse. setButtonAction turns taps into
 * CarWashButton values; for the card button it uses the drawable id that setCardButton stores in
 * the button's tag.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.InitialBenefitsShowFlagKey

/**
 * カーウォッシュカードビュー
 */
class CarWashCardView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    /**
     * BUTTON_ALPHA_INACTIVE and BUTTON_ALPHA_ACTIVE are used by inActivate and activate.
     * HISTORY_CHARGE_URL is the relative path that getHistoryChargeUrl joins with the query built
     * by getParameters.
     */
    companion object {
        const val BUTTON_ALPHA_INACTIVE = 0.3f
        const val BUTTON_ALPHA_ACTIVE = 1.0f
        const val HISTORY_CHARGE_URL = "carwash/v1/history"
        const val ALERT_MESSAGE_PLEASE_TRIAL = "まずはお試し分をお受け取りください。"

        /**
         * カーウォッシュのボタン名を定義
         */
        enum class CarWashButton {
            /**
             * These values are passed to the callback given to setButtonAction. USE or REGIST_MAIL
             * is chosen from the card button's current tag.
             */
            UPDATE, USE, REGIST_MAIL, HISTORY_CHARGE, TRIAL
        }
    }

    /**
     * Replaced on each setResponse call. While it is null, every flag predicate returns false and
     * the getters return null.
     */
    private var response: HomeAPIResponse.CarWash? = null
    /**
     * authId and ssCode are set by the caller and read only in getParameters. If left empty, they
     * produce parameters with no value.
     */
    var authId = ""
    var ssCode = ""
    private lateinit var carWashInService: LinearLayout
    private lateinit var initialBenefitsOffMessage: LinearLayout
    private lateinit var valueAmount: TextView
    private lateinit var updateButton: ImageView
    private lateinit var alertMessageArea: LinearLayout
    private lateinit var alertMessage: TextView
    private lateinit var effectiveValueAmountMessage: TextView
    private lateinit var carWashMenu: TextView
    private lateinit var cardButton: ImageView
    private lateinit var historyChargeButton: ImageView
    private lateinit var historyChargeButtonSmall: ImageView
    private lateinit var trialButton: TextView
    private lateinit var carWashNoService: TextView
    private lateinit var chargeDiscontinuedMessage: TextView
    /**
     * Stored by setResponse and read only by the two initial-benefit dialog checks.
     */
    private var isLogin = false

    /**
     * Every lateinit view is bound here before any state method can touch it. The card then starts
     * in the no-service state until a response arrives.
     */
    init {
        // Inflating with this card as the root attaches the layout's children to the card, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_car_wash_card, this)

        carWashInService = findViewById(R.id.carWashInService)
        initialBenefitsOffMessage = findViewById(R.id.initialBenefitsOffMessage)
        valueAmount = findViewById(R.id.valueAmount)
        updateButton = findViewById(R.id.updateButton)
        alertMessageArea = findViewById(R.id.alertMessageArea)
        alertMessage = findViewById(R.id.alertMessage)
        effectiveValueAmountMessage = findViewById(R.id.effectiveValueAmountMessage)
        carWashMenu = findViewById(R.id.carWashMenu)
        cardButton = findViewById(R.id.cardButton)
        historyChargeButton = findViewById(R.id.historyChargeButton)
        historyChargeButtonSmall = findViewById(R.id.historyChargeButtonSmall)
        trialButton = findViewById(R.id.trialButton)
        carWashNoService = findViewById(R.id.carWashNoService)
        chargeDiscontinuedMessage = findViewById(R.id.chargeDiscontinuedMessage)

        // 最初はワークエリアを非表示にしておく
        setNoService()
    }

    /**
     * エラー状態
     *
     * @return true：エラー状態
     */
    private fun isAbnormal(): Boolean {
        // 値がnullの場合エラー（カード未発行含む）
        return response?.value_amount_sum == null
    }

    /**
     * 手洗いサービス対応状態
     *
     * @return true：対応状態
     */
    private fun isHandWashOK(): Boolean = response?.hand_carwash_flag == 1

    /**
     * ドライブスルーサービス対応状態
     *
     * @return true：対応状態
     */
    private fun isDtWashOK(): Boolean = response?.dt_carwash_flag == 1

    /**
     * 手洗いサービスかドライブスルーサービスの少なくとも片方で対応状態
     *
     * @return true：対応状態
     */
    fun isCarWashOK(): Boolean {
        // A flag counts only when it equals exactly 1. A null response or any other flag value
        // gives false.
        return isHandWashOK() || isDtWashOK()
    }

    /**
     * 初回特典の状態
     *
     * @return true：ON
     */
    private fun isInitialBenefitsON(): Boolean {
        // Both a null response and a null flag are treated as OFF.
        return response?.carwash_initial_benefit_charges_flag ?: false
    }

    /**
     * 初回特典の利用状態
     *
     * @return true：利用済み
     */
    private fun isInitialBenefitsUsed(): Boolean {
        // The null check short-circuits before the non-null assertion, so a missing response
        // counts as "not used".
        return response != null && response!!.initial_benefit_used == 1
    }

    /**
     * カード発行状態確認
     *
     * @return true：発行状態
     */
    fun isCardIssued(): Boolean {
        // Any non-null card_no counts as issued, including an empty string.
        return response?.card_no != null
    }

    /**
     * 残高 = 0円
     *
     * @return true：残高 = 0円
     */
    private fun isValueAmountSumZero(): Boolean {
        // This asserts a non-null response; setResponse only calls it after its own null check. A
        // null sum gives false here and also false in isValueAmountSumLow, so that case ends in
        // setNormalAmount.
        return response!!.value_amount_sum == 0
    }

    /**
     * 残高がアラートボーダー未満
     *
     * @return true：残高がアラートボーダー未満
     */
    private fun isValueAmountSumLow(): Boolean {
        // The comparison is strict. For example, a sum of 500 with a border of 1000 is low, while
        // a sum of 1000 with a border of 1000 falls through to the normal state.
        return response?.value_amount_sum != null && response?.value_amount_alert_border != null
                && response!!.value_amount_sum!! < response!!.value_amount_alert_border!!
    }

    /**
     * 洗車メニューの説明文を返す
     *
     * @return 洗車メニュー説明文
     */
    private fun getCarWashMenu(): String {
        // The combined case must be tested first; otherwise a shop offering both services would
        // get the hand-wash text only. When neither service is offered, the result is an empty
        // string.
        return if (isHandWashOK() && isDtWashOK())
            "手洗い・機械洗車、ドライブスルー洗車　対応店舗"
        else if (isHandWashOK())
            "手洗い・機械洗車　対応店舗"
        else if (isDtWashOK())
            "ドライブスルー洗車　対応店舗"
        else
            ""
    }

    /**
     * 洗車のレスポンスを設定する
     *
     * @param carWashResponse 洗車のレスポンス
     * @param isLogin ログインの状態
     */
    fun setResponse(isLogin: Boolean, carWashResponse: HomeAPIResponse.CarWash?) {
        // Both fields are assigned before branching because every predicate used below reads them
        // rather than the parameter.
        this.isLogin = isLogin
        this.response = carWashResponse

        // With a null response, the views keep whatever the previous call set, but the stored
        // response is now null, so the getters and checks return null or false.
        if (carWashResponse != null) {
            if (isCarWashOK()) {
                // Logged in with a card: the state is chosen by balance. Logged in without a card:
                // the zero layout is shown with the charge button hidden. Logged out: the
                // initial-benefit flag picks the layout.
                if (isLogin) {
                    // ログイン済
                    if (isCardIssued()) {
                        // カードが発行されている
                        if (isValueAmountSumZero()) {
                            setZeroAmount()
                        } else if (isValueAmountSumLow()) {
                            setLowAmount()
                        } else {
                            setNormalAmount()
                        }
                    } else {
                        // INVISIBLE hides the charge button but keeps its space, so the layout
                        // does not shift.
                        setZeroAmount(View.INVISIBLE)
                    }
                } else {
                    // 非ログイン状態
                    if (isInitialBenefitsON()) {
                        setInitialBenefitsOn()
                    } else {
                        setInitialBenefitsOff()
                    }
                }
            } else {
                setNoService()
            }
        }
    }

    /**
     * 洗車：カーウォッシュ会員 × 初回特典 = OFF
     */
    private fun setInitialBenefitsOff() {
        // 行き先案内
        initialBenefitsOffMessage.visibility = View.VISIBLE
        // 金額表示
        setValueAmount("")
        // チャージボタン
        updateButton.visibility = View.INVISIBLE
        // アラートボーダー
        alertMessageArea.visibility = View.GONE
        // 利用可能カード残高有効期限日
        setEffectiveValueAmountMessage(false)
        // 対応店舗リンク
        carWashMenu.text = getCarWashMenu()
        // メールでカードを受け取るボタン
        setCardButton(R.drawable.ic_mail_regist_button)
        // カード履歴リンク
        setHistoryChargeButton(false)
        // Each state method ends here, so the in-service panel is revealed only after all of its
        // children have been set.
        setInService()
    }

    /**
     * 洗車：カーウォッシュ会員 × 初回特典 = ON
     */
    fun setInitialBenefitsOn() {
        // 行き先案内
        initialBenefitsOffMessage.visibility = View.GONE
        // 金額表示
        val v = response?.initial_benefit_value ?: 1000
        // %,d uses the default locale's grouping separator. For example, a value of 1000 (also the
        // fallback when initial_benefit_value is null) becomes "1,000", and the text reads
        // "〈お試し〉残高1,000円分".
        val value = String.format("%,d", v)
        val text = String.format("〈お試し〉残高%s円分", value)
        setValueAmount(text)
        // チャージボタン
        updateButton.visibility = View.VISIBLE
        // アラートボーダー
        alertMessageArea.visibility = View.GONE
        // 利用可能カード残高有効期限日
        setEffectiveValueAmountMessage(false)
        // 対応店舗リンク
        carWashMenu.text = getCarWashMenu()
        // メールでカードを受け取るボタン
        setCardButton(R.drawable.ic_mail_regist_button)
        // カード履歴リンク
        setHistoryChargeButton(false)
        setInService()
    }

    /**
     * 洗車：カーウォッシュ会員 × 残高 = 0円
     *
     * @param updateButtonVisible チャージボタンの表示（Default : View.VISIBLE）
     */
    private fun setZeroAmount(updateButtonVisible: Int = View.VISIBLE) {
        // 行き先案内
        initialBenefitsOffMessage.visibility = View.GONE
        // 金額表示
        val value = "残高 0円分"
        // This fixed text is shown whether the state came from a real zero balance or from a
        // missing card.
        setValueAmount(value)
        // チャージボタン
        updateButton.visibility = updateButtonVisible
        // アラートメッセージ
        alertMessage.text = if (isInitialBenefitsON() && !isInitialBenefitsUsed()) ALERT_MESSAGE_PLEASE_TRIAL else "チャージしてご利用ください"
        // アラートボーダー
        alertMessageArea.visibility = View.VISIBLE
        // 利用可能カード残高有効期限日
        setEffectiveValueAmountMessage(false)
        // 対応店舗リンク
        carWashMenu.text = getCarWashMenu()
        // ご利用ボタン
        setCardButton(R.drawable.ic_use_button, true)
        // カード履歴リンク
        setHistoryChargeButton(true)
        setInService()
    }

    /**
     * 洗車：カーウォッシュ会員 × アラートボーダー未満
     */
    private fun setLowAmount() {
        // 行き先案内
        initialBenefitsOffMessage.visibility = View.GONE
        // 金額表示
        response?.let {
            // For example, a sum of 12345 gives "残高 12,345円分". A null sum gives an empty number,
            // so the text reads "残高 円分".
            val v = if (it.value_amount_sum != null) String.format("%,d", it.value_amount_sum) else ""
            val value = String.format("残高 %s円分", v)
            setValueAmount(value)
        }
        // チャージボタン
        updateButton.visibility = View.VISIBLE
        // アラートメッセージ
        alertMessage.text = if (isInitialBenefitsON() && !isInitialBenefitsUsed()) ALERT_MESSAGE_PLEASE_TRIAL else "残高が少なくなっています"
        // アラートボーダー
        alertMessageArea.visibility = View.VISIBLE
        // 利用可能カード残高有効期限日
        setEffectiveValueAmountMessage(true)
        // 対応店舗リンク
        carWashMenu.text = getCarWashMenu()
        // ご利用ボタン
        setCardButton(R.drawable.ic_use_button)
        // カード履歴リンク
        setHistoryChargeButton(true)
        setInService()
    }

    /**
     * 洗車：カーウォッシュ会員 × 残高 > 0円 × 残高 >= アラートボーダー
     */
    private fun setNormalAmount() {
        // 行き先案内
        initialBenefitsOffMessage.visibility = View.GONE
        // 金額表示
        response?.let {
            val v = if (it.value_amount_sum != null) String.format("%,d", it.value_amount_sum) else ""
            val value = String.format("残高 %s円分", v)
            setValueAmount(value)
        }
        // チャージボタン
        updateButton.visibility = View.VISIBLE
        // アラートメッセージ
        if (isInitialBenefitsON() && !isInitialBenefitsUsed()) {
            // This branch changes only the text. The alert area keeps whatever visibility an
            // earlier state method gave it.
            alertMessage.text = ALERT_MESSAGE_PLEASE_TRIAL
        } else {
            // The alert area is hidden only when no trial benefit is waiting to be received.
            alertMessageArea.visibility = View.GONE
        }
        // 利用可能カード残高有効期限日
        setEffectiveValueAmountMessage(true)
        // 対応店舗リンク
        carWashMenu.text = getCarWashMenu()
        // ご利用ボタン
        setCardButton(R.drawable.ic_use_button)
        // カード履歴リンク
        setHistoryChargeButton(true)
        setInService()
    }

    /**
     * ボタンアクションをセット
     */
    fun setButtonAction(action: (CarWashButton) -> Unit) {
        // Calling this again replaces every listener with the new callback.
        updateButton.setOnClickListener { action.invoke(CarWashButton.UPDATE) }
        // ご利用ボタン・メール登録ボタン
        cardButton.setOnClickListener {
            // The tag holds the drawable id set by setCardButton. Before any state method has run
            // the tag is null, so the tap triggers no action.
            if (cardButton.tag == R.drawable.ic_use_button) {
                action.invoke(CarWashButton.USE)
            } else if (cardButton.tag == R.drawable.ic_mail_regist_button) {
                action.invoke(CarWashButton.REGIST_MAIL)
            }
        }
        historyChargeButton.setOnClickListener { action.invoke(CarWashButton.HISTORY_CHARGE) }
        historyChargeButtonSmall.setOnClickListener { action.invoke(CarWashButton.HISTORY_CHARGE) }
        trialButton.setOnClickListener {
            // The analytics event is sent before the callback runs.
            AnalyticsManager.sendEvent("CarWashButton", mapOf("OTAMESHI_UKETORI" to "TAP"))
            action.invoke(CarWashButton.TRIAL)
        }
    }


    /**
     * 金額表示を設定
     *
     * @param message 金額表示
     */
    private fun setValueAmount(message: String) {
        valueAmount.text = message
        // An empty message makes the view GONE so it takes no space; setInitialBenefitsOff relies
        // on this.
        valueAmount.visibility = if (message != "") View.VISIBLE else View.GONE
    }

    /**
     * 利用可能カード残高有効期限日を設定
     *
     * @param visible 表示制御 true:表示
     */
    private fun setEffectiveValueAmountMessage(visible: Boolean) {
        if (visible) {
            // If the expiry value is null, the view keeps its previous text and visibility.
            // substring(0, 10) needs at least ten characters and throws
            // StringIndexOutOfBoundsException on a shorter string.
            response?.value_expire_datetime?.let {
                val value = it.substring(0, 10)
                val messageHtml = String.format("%s%s", value, context.getString(R.string.text_effective_available_funds))
                effectiveValueAmountMessage.text = messageHtml
                effectiveValueAmountMessage.visibility = View.VISIBLE
            }
        } else {
            // The text is cleared but visibility is left unchanged.
            effectiveValueAmountMessage.text = ""
        }
    }

    /**
     * ご利用ボタン・メール登録ボタンを設定
     *
     * @param onOff ボタン画像のdrawable ID
     * @param inActive 制御 true:非活性
     */
    private fun setCardButton(onOff: Int, inActive: Boolean = false) {
        // The drawable id is stored in the tag so the click listener can tell the use button from
        // the mail button.
        cardButton.setImageResource(onOff)
        cardButton.tag = onOff
        // 無効制御
        if ((onOff == R.drawable.ic_use_button && inActive) || (onOff == R.drawable.ic_use_button && isInitialBenefitsON() && !isInitialBenefitsUsed())) {
            inActivate(cardButton)
        } else {
            activate(cardButton)
        }
    }

    /**
     * カード履歴リンクの表示・非表示を設定
     *
     * @param onOff true:表示
     */
    private fun setHistoryChargeButton(onOff: Boolean) {
        if (onOff) {
            // A pending trial, meaning the flag is ON and initial_benefit_used is not 1, swaps the
            // full history button for a disabled small one and shows the trial button.
            if(!isInitialBenefitsUsed() && isInitialBenefitsON()){
                historyChargeButton.visibility=View.GONE
                historyChargeButtonSmall.visibility=View.VISIBLE
                inActivate(historyChargeButtonSmall)
                trialButton.visibility = View.VISIBLE
                // When charging is discontinued, the trial button is disabled and the discontinued
                // message is shown; otherwise the button is enabled and the message hidden.
                if(isChargeDiscontinued()){
                    inActivate(trialButton)
                    chargeDiscontinuedMessage.visibility=View.VISIBLE
                }else{
                    activate(trialButton)
                    chargeDiscontinuedMessage.visibility=View.GONE
                }
            }else{
                historyChargeButton.visibility=View.VISIBLE
                historyChargeButtonSmall.visibility=View.GONE
                trialButton.visibility = View.GONE
                // Without a pending trial, the discontinued message is still shown when charging
                // is discontinued.
                chargeDiscontinuedMessage.visibility=if(isChargeDiscontinued()) View.VISIBLE else View.GONE
            }
        } else {
            // When the buttons are hidden, chargeDiscontinuedMessage keeps its previous
            // visibility.
            historyChargeButton.visibility=View.GONE
            historyChargeButtonSmall.visibility=View.GONE
            trialButton.visibility = View.GONE
        }
    }

    /**
     * カーウォッシュメニューサービスステータスを設定
     */
    private fun setInService() {
        // The in-service and no-service panels are always set opposite to each other, here and in
        // setNoService.
        carWashInService.visibility = View.VISIBLE
        carWashNoService.visibility = View.GONE
    }

    /**
     * 洗車にサービス対応していない場合に設定する
     */
    private fun setNoService() {
        carWashInService.visibility = View.GONE
        carWashNoService.visibility = View.VISIBLE
    }

    /**
     * 非活性化
     */
    private fun inActivate(view: View) {
        // A disabled view is dimmed to 0.3 alpha and stops receiving clicks.
        view.alpha = BUTTON_ALPHA_INACTIVE
        view.isEnabled = false
    }

    /**
     * 活性
     */
    private fun activate(view: View) {
        view.alpha = BUTTON_ALPHA_ACTIVE
        view.isEnabled = true
    }

    /**
     *  初回特典ダイアログ表示可否の判定
     * @return Boolean trueの場合に表示する
     */
    fun isAvailableInitialBenefitsDialog(): Boolean {
        // If the preference key has never been written, it reads as false, so the dialog is
        // allowed.
        val preferenceKeyInitialBenefitShowDialog = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(InitialBenefitsShowFlagKey, false)
        // All five conditions must hold. Compared with isAvailableInitialBenefitsDialogOnTrial,
        // the only extra condition is the stored preference flag.
        return isInitialBenefitsON() && isLogin && !isInitialBenefitsUsed() && !preferenceKeyInitialBenefitShowDialog && isCarWashOK()

    }

    /**
     * 洗車：カーウォッシュ-トライアルの受け取りボタン表示可否の判定
     * @return Boolean trueの場合に表示する
     */
    fun isAvailableInitialBenefitsDialogOnTrial(): Boolean {
        // Same as isAvailableInitialBenefitsDialog without the preference check, so this can stay
        // true after the dialog flag has been saved.
        return isInitialBenefitsON() && isLogin && !isInitialBenefitsUsed() && isCarWashOK()

    }

    /**
     * カード番号を取得する
     */
    fun getCardNo(): String? {
        return response?.card_no
    }

    /**
     * pinコードを取得する
     */
    fun getPinCd(): String? {
        return response?.pin_cd
    }

    /**
     * 初回特典金額を取得する
     */
    fun getInitialBenefitValue(): Int? {
        return response?.initial_benefit_value
    }

    /**
     * URLパラメータを生成する
     */
    private fun getParameters(): String {
        var parameters = ""
        // The query string starts with "?" and the values are concatenated without URL encoding.
        parameters += "?tsid=" + AppInfomation.tsid
        parameters += "&otoken=" + AppInfomation.oneTimeToken
        parameters += "&popinfoid=" + AppInfomation.popinfoID
        parameters += "&authid=$authId"
        parameters += "&ss_code=$ssCode"
        // A null card number or PIN becomes an empty parameter value.
        parameters += "&card_no=" + (response?.card_no ?: "")
        parameters += "&pin_cd=" + (response?.pin_cd ?: "")
        return parameters
    }

    /**
     * カード履歴
     */
    fun getHistoryChargeUrl(): String {
        // A slash sits between the path and the query, for example "carwash/v1/history/?tsid=…".
        return "$HISTORY_CHARGE_URL/${getParameters()}"
    }
    /**
     * 洗車-チャージ中止状態の判定
     */
    private fun isChargeDiscontinued(): Boolean {
        // A null response counts as charging not discontinued.
        return response?.isChargeDiscontinued() ?: false
    }
}
