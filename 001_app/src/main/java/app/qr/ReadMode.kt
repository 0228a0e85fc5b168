package app.qr

/**
 * 読み取る車検証の種類 (QRReadSelectActivity が選び、QrReadActivity が読み取り方を決める)
 */
enum class ReadMode {
    NORMAL,
    NORMAL_ELECTRIC,
    LIGHT,
    LIGHT_ELECTRIC
}
