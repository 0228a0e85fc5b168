/*
 * Carries a nullable banner image bitmap together with a message string.
 */
package jp.co.lantera.API.Response

import android.graphics.Bitmap

data class BannerImageResponse(
        // バナーに使用される画像
        val imageBitmap: Bitmap? = null,
        val message: String = ""
) : APIResponse
