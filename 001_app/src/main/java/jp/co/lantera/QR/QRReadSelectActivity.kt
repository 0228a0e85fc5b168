/*
 * Lets the user pick a vehicle category and hands the choice back to the calling screen. Each
 * category button and the cancel button first logs an analytics tap, with the event name chosen by
 * AppInfomation.registCarInspectionCertificate, and then closes the screen. A category tap goes
 * through select, which returns the matching QRType under the qrReadSelect key with RESULT_CODE.
 * Cancel finishes without setting a result.
 */
package jp.co.lantera.QR

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.qrReadSelect

class QRReadSelectActivity : CommonActivity() {
    companion object {
        /**
         * Sent only by select; a cancel leaves Android's default RESULT_CANCELED, so callers can
         * tell the two outcomes apart.
         */
        const val RESULT_CODE = 801
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qrread_select)

        // 普通車
        findViewById<Button>(R.id.normalButton).setOnClickListener {
            // The registration flag picks the event name; only the parameter key shows which
            // button was tapped.
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("SELECT_NORMALCAR" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("SELECT_NORMALCAR" to "TAP"))
            }
            select(QRType.NORMAL)
        }

        // 普通電気車
        findViewById<Button>(R.id.normalElectricButton).setOnClickListener {
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("SELECT_ELECTRONIC" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("SELECT_ELECTRONIC" to "TAP"))
            }
            select(QRType.NORMAL_ELECTRIC)
        }

        // 軽自動車
        findViewById<Button>(R.id.lightButton).setOnClickListener {
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("SELECT_MINICAR" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("SELECT_MINICAR" to "TAP"))
            }
            select(QRType.LIGHT)
        }

        // キャンセル
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("QRCAMERA_CANCEL" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("QRCAMERA_CANCEL" to "TAP"))
            }
            finish()
        }
    }

    /**
     * QrReadActivity is only named as the Intent's target class; nothing is started here, and the
     * Intent just carries the extra back.
     */
    private fun select(type: QRType) {
        val intent = Intent(this, QrReadActivity::class.java)

        // 選択された車種を呼び出し元へ返す
        intent.putExtra(qrReadSelect, type)

        // The result is set before finish so that it is delivered when this activity closes.
        setResult(RESULT_CODE, intent)
        finish()
    }
}
