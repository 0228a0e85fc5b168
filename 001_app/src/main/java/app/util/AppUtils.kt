package app.util

import android.os.Handler
import android.os.Looper
import app.api.ApiConfig
import app.api.HttpMethod
import app.exception.ApiException
import app.result.ResultFailure
import app.result.ResultWrapper
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.APIAccessException
import jp.co.lantera.MainApplication
import org.json.JSONObject

/**
 * API の実行（jp.co.lantera.API.APIAccess と同じヘッダ・送信データ）とアプリの取得。
 */
object AppUtils {

    @JvmStatic
    fun application(): MainApplication = MainApplication.shared

    /**
     * 新しいスレッドで config を送り、結果を ResultWrapper（失敗は ResultFailure）にしてメインスレッドで
     * callback に渡す。
     */
    @JvmStatic
    fun execute(config: ApiConfig, callback: (ResultWrapper<Any?>) -> Any?) {
        Thread {
            var connection: HttpURLConnection? = null
            val value: Any? = try {
                connection = URL(config.url).openConnection() as HttpURLConnection
                connection.requestMethod = config.httpMethod.value
                for ((key, value) in requestHeaders(config)) {
                    connection.addRequestProperty(key, value)
                }
                connection.doInput = true
                // GET は出力を開くと POST になるため、GET 以外だけが送信データを持つ
                connection.doOutput = config.httpMethod != HttpMethod.GET
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                connection.connect()
                writeRequestBody(config, connection)
                val builder = readResponse(connection)
                config.parseResponse(builder.toString()) ?: ResultFailure(APIAccessException(""))
            } catch (e: Exception) {
                ResultFailure(ApiException(e))
            } finally {
                connection?.disconnect()
            }
            Handler(Looper.getMainLooper()).post { callback(ResultWrapper<Any?>(value)) }
        }.start()
    }

    // APIAccess と同じ共通ヘッダに config.headers を加える
    @JvmStatic
    fun requestHeaders(config: ApiConfig): HashMap<String, String> {
        val header = APIAccess.commonHeaders()
        config.headers?.let { header.putAll(it) }
        return header
    }

    // 送信データを JSON で書く（数値はそのまま、ほかは文字列）。出力のない接続には何も書かない
    @JvmStatic
    fun writeRequestBody(config: ApiConfig, connection: HttpURLConnection) {
        if (!connection.doOutput) {
            return
        }
        val os = connection.outputStream
        val printStream = PrintStream(os)
        val param = config.params
        if (param != null) {
            val body = param.entries.joinToString(",", "{", "}") { (k, v) ->
                "\"$k\":" + if (v is Number) "$v" else JSONObject.quote("$v")
            }
            printStream.print(body)
        }
        printStream.close()
        os.close()
    }

    // エラー応答の本文も成功と同じく読む。改行は落とす
    @JvmStatic
    fun readResponse(connection: HttpURLConnection): StringBuilder {
        val stream: InputStream =
            (if (connection.responseCode >= 400) connection.errorStream else null) ?: connection.inputStream
        val builder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
        while (true) {
            val line = reader.readLine() ?: break
            builder.append(line)
        }
        stream.close()
        return builder
    }
}
