/*
 * API response carrying an integer privacy-policy version with a title and body.
 */
package app.api.model

data class PrivacyPolicyChangesResponse(
    val privacyPolicyChangesVersion: Int,
    val title: String,
    val body: String
) : ApiResponse
