package app.api.model

// お知らせの配信元
enum class NotificationSource {
    FANSHIP,
    INTEC,
    BRAZE;

    // お知らせの詳細の種類（1 Popinfo、2 API、3 コンテンツカード）：ActionHomeToNotification の type
    val value: Int get() = ordinal + 1
}
