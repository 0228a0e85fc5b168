/*
 * Collects the three QR codes of one light-vehicle set into fixed slots, matching each by its text
 * prefix and by the error correction level in the ZXing result. decordQR fills a slot and returns
 * its index. Once no slot is null, isEndRead reports true and getQRDataString joins the texts.
 * clear resets the slots for a new reading.
 */
package jp.co.lantera.QR

import com.google.zxing.Result
import com.google.zxing.ResultMetadataType

class LightCarQR : QRInclusionManager {

    override lateinit var dataArray: Array<String?>

    override val type = QRType.LIGHT

    init {
        clear()
    }

    override fun clear() {
        dataArray = arrayOfNulls(3)
    }

    override fun isEndRead(): Boolean {
        for (element in dataArray) {
            if (element == null) {
                return false
            }
        }
        return true
    }

    override fun decordQR(result: Result?): Int? {

        result?.let { barCode ->

            val barCodeText = barCode.toString()
            // This level is compared with "Q" or "M" below, so a code with the right prefix but a
            // different level is rejected.
            val errorLevel = barCode.resultMetadata[ResultMetadataType.ERROR_CORRECTION_LEVEL]

            return when {
                // 1つ目
                barCodeText.startsWith("K02") && errorLevel == "Q" -> {
                    dataArray[0] = barCodeText
                    0
                }
                // 2つ目
                barCodeText.startsWith("K/22") && errorLevel == "M" -> {
                    dataArray[1] = barCodeText
                    1
                }
                // 3つめ（2つ目と同じ）
                barCodeText.startsWith("K/31") && errorLevel == "M" -> {
                    dataArray[2] = barCodeText
                    2
                }
                else -> null
            }
        }
        // Reached only when result is null, since the when above returns for any non-null result.
        return null
    }

    override fun getQRDataString(): String? {

        return if (isEndRead()) {

            var result = ""

            // Each text is followed by "/", so texts a, b and c give "a/b/c/" with a trailing
            // slash, and CRLF pairs are then removed from the joined string.
            dataArray.forEach { dataString ->
                result += "$dataString/"
            }

            result.replace("\r\n", "")

        } else null
    }
}
