package jp.co.lantera.QR

/**
 * Merges holding and decoding; here decordQR turns each scan into an Int.
 */
interface QRInclusionManager : QRHolder, QRDecoder<Int>{
    val qrDataString: String
    val type : QRType
}
