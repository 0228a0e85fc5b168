/*
 * Gathers five structured-append QR codes, choosing each slot from the sequence byte and also
 * checking the text of slots 3 and 4. decordQR prints the raw result and its metadata to standard
 * output. It returns the slot it filled, or null when the result or sequence byte is missing, the
 * slot is out of range or a text check fails. getQRDataString joins the five texts once all are
 * present.
 */
package jp.co.lantera.QR

import com.google.zxing.Result
import com.google.zxing.ResultMetadataType

class NormalCarQR : QRInclusionManager {

    override lateinit var dataArray: Array<String?>

    override val type = QRType.NORMAL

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

        if (barCode != null && bai != null) {

            println("---BarCodeResult---")
            println(barCode)

            for ((key, value) in barCode.resultMetadata) {
                println("$key : $value")
            }

            // 上位4ビット: 分割位置、下位4ビット: 分割数-1
            val b = StringBuilder()
            // Padding to 8 digits keeps the nibble split correct for small values. For example,
            // 0x02 gives "00000010", which is position 0 with lower nibble 2, so the code goes to
            // slot 0.
            b.append(Integer.toBinaryString(bai as Int))
            while (b.length < 8)
                b.insert(0, "0")

            println(b)

            val bArray1: String = b.substring(0, 4)
            val i = Integer.parseInt(bArray1, 2)
            val bArray2: String = b.substring(4)
            val i2 = Integer.parseInt(bArray2, 2)
            val resultIndex: Int

            // Lower nibble 2 maps a code straight to its position. Any other value adds 3, so 0x11
            // yields slot 4.
            if (i2 == 2) {
                resultIndex = i
            }else {
                resultIndex = i + 3
            }


            if (resultIndex >= dataArray.size) {
                return null
            }

            // Slot 3 accepts only text beginning with "2/". Any other text returns null and leaves
            // the slot unchanged.
            if (resultIndex == 3) {
                if (!barCode.toString().startsWith("2/")) {
                    return null
                }
                dataArray[resultIndex] = barCode.toString()
            } else if (resultIndex == 4) {
                // Slot 4 accepts only text ending in a slash followed by a digit from 1 to 5.
                if (barCode.toString().endsWith("/1") ||
                    barCode.toString().endsWith("/2") ||
                    barCode.toString().endsWith("/3") ||
                    barCode.toString().endsWith("/4") ||
                    barCode.toString().endsWith("/5")) {
                    dataArray[resultIndex] = barCode.toString()
                } else {
                    return null
                }
            } else {
                dataArray[resultIndex] = barCode.toString()
            }

            return resultIndex
        }

        return null
    }

    override fun getQRDataString(): String? {

        return if (isEndRead()) {

            var result = ""

            // A slash follows the third text only, so slots 0–2 and slots 3–4 form two groups.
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
