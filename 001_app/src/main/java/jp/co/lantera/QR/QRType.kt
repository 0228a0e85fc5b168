/*
 * Vehicle categories, each with a fixed rawValue; as an enum it is Serializable and can go into
 * Intent extras.
 */
package jp.co.lantera.QR

enum class QRType(val rawValue: Int) {
    LIGHT(3),
    NORMAL(2),
    NORMAL_ELECTRIC(1)
}
