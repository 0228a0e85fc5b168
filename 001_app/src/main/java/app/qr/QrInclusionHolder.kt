package app.qr

import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import jp.co.lantera.QR.QRInclusionManager

/**
 * 読み取りの種類 type の QR コードの集め方：動いているアプリの集め方（QR.QRInclusionManager）を使う。
 */
class QrInclusionHolder(override val type: ReadMode, private val manager: QRInclusionManager) : ScanStateHolder {
    override fun addResult(result: Result?): Int? = manager.decordQR(result)

    override fun isComplete(): Boolean = manager.isEndRead()

    override fun getResult(): String? = manager.getQRDataString()

    override fun clear() = manager.clear()
}

/**
 * 軽自動車の電子車検証の QR コード 2 つを、構造的連接の位置（上位 4 ビット）の順に集める。
 */
class LightElectricQrHolder : ScanStateHolder {
    override val type = ReadMode.LIGHT_ELECTRIC
    private val parts = arrayOfNulls<String>(2)

    // 位置のない、または 2 つ目より後のコードは数えない
    override fun addResult(result: Result?): Int? {
        val sequence = result?.resultMetadata?.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE) as Int? ?: return null
        val position = sequence shr 4
        if (position !in parts.indices) {
            return null
        }
        parts[position] = result.text
        return position
    }

    override fun isComplete(): Boolean = parts.all { it != null }

    override fun getResult(): String? = if (isComplete()) parts.joinToString("").replace("\r\n", "") else null

    override fun clear() = parts.fill(null)
}
