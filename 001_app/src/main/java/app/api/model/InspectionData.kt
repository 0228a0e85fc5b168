package app.api.model

/**
 * 点検（ProfileApiConfig の応答）。
 */
class InspectionData : ApiResponse {
    // 点検リスト件数
    var count: Int = 0
}
