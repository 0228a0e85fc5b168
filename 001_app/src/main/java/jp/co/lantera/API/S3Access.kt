/*
 * Fetches banner JSON and banner images over HttpURLConnection, each on a new background thread,
 * and hands the result to a completion callback. Both methods follow the same steps. They open and
 * configure a connection from the config's URL and method, parse a 200 reply through the config,
 * and turn any other status or any exception into a message-only response. They disconnect in
 * finally and then invoke the callback.
 */
package jp.co.lantera.API

import android.graphics.BitmapFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import jp.co.lantera.API.Config.APIConfig
import jp.co.lantera.API.Config.BannerDataConfig
import jp.co.lantera.API.Config.BannerImageConfig
import jp.co.lantera.API.Response.BannerDataResponse
import jp.co.lantera.API.Response.BannerImageResponse
import kotlin.concurrent.thread

// S3アクセス Class
class S3Access
{
    companion object {
        // バナーデータの取得
        fun getBannerData(config: BannerDataConfig, completion: (BannerDataResponse) -> Unit)
        {
            // The network work runs off the calling thread, so this method returns at once and the
            // result arrives later through completion.
            thread {
                var response: BannerDataResponse
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(config.url).openConnection() as HttpURLConnection
                    connection.requestMethod = config.method.rawValue
                    connection.doInput = true
                    // Request body output is enabled only for non-GET methods; with the GET that
                    // both banner configs start with, it stays false.
                    connection.doOutput = config.method != APIConfig.HTTPMethod.GET
                    // Connect and read each time out after 30000 ms, that is 30 seconds.
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    response = if (connection.responseCode ==  HttpURLConnection.HTTP_OK) {
                        // Reads errorStream when the connection offers one and otherwise falls
                        // back to the normal inputStream.
                        val inputStream = connection.errorStream ?: connection.inputStream
                        val result = StringBuilder()
                        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                        // readLine drops line breaks, so a body of the two lines "[1," and "2]" is
                        // joined as "[1,2]".
                        while (true) {
                            val line = reader.readLine() ?: break
                            result.append(line)
                        }
                        inputStream.close()
                        // JSONArray parsing happens inside the try, so invalid JSON ends in the
                        // catch branch below.
                        config.parse(jsonString = result.toString())
                    }
                    else{
                        // Any status other than 200, including other 2xx codes, becomes a response
                        // that carries only the status message.
                        config.parse(message = connection.responseMessage)
                    }
                } catch (e: Exception) {
                    // The exception's text, such as a timeout, becomes the response message.
                    response = config.parse(message = e.toString())
                } finally {
                    connection?.disconnect()
                }
                // completion runs on the worker thread, so callers that touch views must switch to
                // the main thread themselves.
                completion(response)
            }
        }

        // バナー画像の取得
        fun getBannerImage(config: BannerImageConfig, completion: (BannerImageResponse) -> Unit)
        {
            thread {
                var response: BannerImageResponse
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(config.url).openConnection() as HttpURLConnection
                    connection.requestMethod = config.method.rawValue
                    connection.doInput = true
                    connection.doOutput = config.method != APIConfig.HTTPMethod.GET
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    response = if (connection.responseCode ==  HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.errorStream ?: connection.inputStream
                        // BitmapFactory.decodeStream returns null for data it cannot decode, which
                        // gives a response with a null bitmap and an empty message.
                        config.parse(bitmap = BitmapFactory.decodeStream(inputStream))
                    }
                    else{
                        config.parse(message = connection.responseMessage)
                    }
                } catch (e: Exception) {
                    response = config.parse(message = e.toString())
                } finally {
                    connection?.disconnect()
                }
                completion(response)
            }
        }
    }
}
