package notifications

// お知らせ一覧の読み込み結果（お知らせ、または読み込んだお知らせのタグ一覧）を受け取る
typealias NotificationListCallback = (Any?) -> Unit

// お知らせの既読の更新が終わったときの処理
typealias NotificationListAction = () -> Unit
