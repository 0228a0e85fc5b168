package jp.co.lantera.QR

/**
 * Merges holding and decoding; here decordQR turns each scan into its slot index (Int), or null when nothing is stored.
 */
interface QRInclusionManager : QRHolder, QRDecoder<Int?>{
    fun getQRDataString(): String?
    val type : QRType
}
