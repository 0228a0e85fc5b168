package app.api.model

// お知らせの配信元
enum class NotificationSource {
    FANSHIP,
    INTEC,
    BRAZE
}
