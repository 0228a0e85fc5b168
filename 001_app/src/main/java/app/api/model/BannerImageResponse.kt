package app.api.model

import android.graphics.Bitmap

/**
 * This data class is used internally to pass about banner images
 * in API calls.
 * @param imageBitmap banner image
 * @param message additional information about the API call
 */
data class BannerImageResponse (
    val imageBitmap: Bitmap? = null,
    val message: String = ""
) : ApiResponse
