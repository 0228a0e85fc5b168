/*
 * Fetches an image over HTTP and shows it in an ImageView. The network part runs on the caller's
 * dispatcher, since the function does not switch away from it, and only the view update moves to
 * the main thread.
 */
package app.image

import android.graphics.Bitmap
import android.widget.ImageView
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

object BitmapDownloader {
    suspend fun download(url: String, imageView: ImageView) {
        var bmp: Bitmap? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URLConnectionInstrumentation.openConnection(URL(url).openConnection()) as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.connectTimeout = 30000
            conn.readTimeout = 30000
            conn.connect()

            // Any status other than 200 leaves bmp null, and exceptions below are only printed, so
            // a failed download leaves the view's current image unchanged.
            if (conn.responseCode == 200) {
                bmp = BitmapFactoryInstrumentation.decodeStream(conn.inputStream)
            }
        } catch (e: Exception) { e.printStackTrace() } finally {
            conn?.disconnect()
        }

        // Views may only be touched on the main thread.
        withContext(Dispatchers.Main) {
            bmp?.let { imageView.setImageBitmap(it) }
        }
    }
}
