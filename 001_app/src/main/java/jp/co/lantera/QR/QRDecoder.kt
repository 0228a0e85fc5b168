/*
 * Turns a ZXing scan result, which may be null, into a value of type T.
 */
package jp.co.lantera.QR

import com.google.zxing.Result

interface QRDecoder<T> {
    fun decordQR(result: Result?): T
}
