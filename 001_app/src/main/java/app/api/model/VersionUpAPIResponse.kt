/*
 * API response whose defaults mean an empty version name, no maintenance and policy version 0.
 */
package app.api.model

data class VersionUpAPIResponse(
    /** 最新のバージョン名 */
    var android: String = "",
    /** メンテナンス中か否か */
    var maintenance: Boolean = false,
    /** プライベートポリシーの更新バージョン */
    var privacyPolicyChangesVersion: Int = 0
) : ApiResponse
