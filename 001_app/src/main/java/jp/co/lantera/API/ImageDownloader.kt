/*
 * Fetches an image with a GET on a new background thread and decodes it into a Bitmap, reporting
 * through completion on that same thread. Any exception becomes a failure, and a body that
 * BitmapFactory cannot decode gives a failure with an APIAccessException whose message is NoImage.
 */
package jp.co.lantera.API

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class ImageDownloader {
    companion object {
        fun download(url: String, completion: (Result<Bitmap>) -> Unit) {
            Thread(object : Runnable {
                override fun run() {
                    var image: Bitmap? = null
                    var returnError: Exception? = null
                    try {
                        val mUrl = URL(url)
                        println(mUrl)
                        val connection: HttpURLConnection =
                            mUrl.openConnection() as HttpURLConnection
                        connection.requestMethod = "GET"
                        connection.doInput = true
                        connection.doOutput = false
                        try {
                            connection.connect()
                            val inputStream: InputStream = connection.inputStream
                            // use closes the stream even when decoding throws, and decodeStream
                            // returns null for data it cannot decode rather than throwing.
                            image = inputStream.use { BitmapFactory.decodeStream(it) }
                        } finally {
                            // Runs on success and failure alike, and exceptions still reach the
                            // outer catch.
                            connection.disconnect()
                        }
                    } catch (e: Exception) {
                        println(e.toString())
                        returnError = e
                    }

                    if (image != null) {
                        completion(Result.success(image))
                    } else {
                        completion(Result.failure(returnError ?: APIAccessException("NoImage")))
                    }
                }
            }).start()
        }
    }
}
