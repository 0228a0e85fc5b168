package jp.co.lantera.API.Response

/**
 * Description:　点検リスト件数取得のレスポンスデータを示すデータ構造です。
 */
data class InspectionAPIResponse(
        /** 点検リスト件数*/
        var inspectionCount: Int
): APIResponse
