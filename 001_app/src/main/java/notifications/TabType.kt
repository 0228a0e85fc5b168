package notifications

/**
 * お知らせ一覧のタブ（並びがタブの位置）。タブを選んだときに eventName のイベントを eventKey to "TAP" で送る。
 */
enum class TabType(val eventName: String, val eventKey: String) {
    LATEST("NewTab", "OSHIRASE_NEW"),
    FAVORITE_STORES("SSTab", "OSHIRASE_SS"),
    ALL("AllTab", "OSHIRASE_ALL"),
}
