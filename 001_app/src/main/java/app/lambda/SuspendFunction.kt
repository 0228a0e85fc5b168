package app.lambda

import android.content.Intent
import android.view.View
import app.api.model.CarQRReaderAPIResponse
import jp.co.lantera.QR.QrReadEndActivity
import jp.co.lantera.common.makerIndex
import jp.co.lantera.common.qrDataName
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import kotlin.jvm.internal.Ref

/**
 * メーカー選択の OK ボタン（kind 2）：メーカーが選ばれていれば、読み取った車検証と選んだメーカーの位置を持って
 * 読み取り結果の画面を開く（結果は画面の resultLauncher に返る）。選ばれていなければ何もしない。
 */
class SuspendFunction(
    private val activity: MakerSelectActivity,
    private val response: CarQRReaderAPIResponse,
    private val selectedIndex: Ref.IntRef,
    private val kind: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (kind != 2 || selectedIndex.element == -1) {
            return
        }
        val intent = Intent(activity, QrReadEndActivity::class.java)
        intent.putExtra(qrDataName, response)
        intent.putExtra(makerIndex, selectedIndex.element)
        activity.resultLauncher.launch(intent)
    }
}
