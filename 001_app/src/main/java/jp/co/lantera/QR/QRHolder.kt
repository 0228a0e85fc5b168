/*
 * Contract for a nullable string array of scan data, an end-of-reading check, and clearing.
 */
package jp.co.lantera.QR

interface QRHolder {
    fun isEndRead() : Boolean
    var dataArray : Array<String?>
    fun clear()
}
