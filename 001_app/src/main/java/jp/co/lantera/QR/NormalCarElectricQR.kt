/*
 * Collects five structured-append QR codes into fixed slots, placing each one by the sequence byte
 * that ZXing reports. A code whose lower nibble is 2 fills slots 0–2 by its position, and a code
 * with any other lower nibble is shifted to slot 3 onward. Once every slot is filled,
 * getQRDataString joins the texts with one slash between the two groups.
 */
package jp.co.lantera.QR

import com.google.zxing.Result
import com.google.zxing.ResultMetadataType

class NormalCarElectricQR : QRInclusionManager {

    override lateinit var dataArray: Array<String?>

    override val type = QRType.NORMAL_ELECTRIC

    init {
        clear()
    }

    override fun clear() {
        dataArray = arrayOfNulls(5)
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

        val bai = result?.resultMetadata?.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)
        val barCode = result

        val resultIndex: Int = if (barCode != null && bai != null) {

            // 上位4ビット: 分割位置、下位4ビット: 分割数-1
            var b = StringBuilder()
            // Padding to 8 binary digits keeps the nibble split correct. For example, 0x12 gives
            // "00010010", which is position 1 with lower nibble 2, so the code goes to slot 1.
            b.append(Integer.toBinaryString(bai as Int))
            while (b.length < 8)
                b.insert(0, "0")
            val bArray1: String = b.substring(0, 4)
            val i = Integer.parseInt(bArray1, 2)
            val bArray2: String = b.substring(4)
            val i2 = Integer.parseInt(bArray2, 2)

            var arrayIndex = 0

            // With lower nibble 1 and position 1, the slot is 1 + 3 = 4. Any index past 4 is
            // rejected below.
            if (i2 != 2)
                arrayIndex = 3

            val count = i + arrayIndex
            if (count in dataArray.indices) {
                dataArray[count] = barCode.toString()
                count
            } else -1

        } else -1

        // -1 marks a rejected code internally and becomes null for the caller.
        return if (resultIndex == -1) null else resultIndex
    }

    override fun getQRDataString(): String? {

        return if (isEndRead()) {

            var result = ""

            // Slots 0–2 are concatenated directly, then "/" is added, then slots 3–4, giving for
            // example "abc/de" before CRLF pairs are removed.
            for ((index, dataString) in dataArray.withIndex()) {
                result += dataString

                if (index == 2) {
                    result += "/"
                }
            }

            result.replace("\r\n", "")

        } else null
    }
}
