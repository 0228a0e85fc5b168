package app.util

import android.os.Build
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
import jp.co.lantera.common.AppInfomation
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
            val value: Any? = try {
                val connection = URL(config.url).openConnection() as HttpURLConnection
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
                connection.disconnect()
                config.parseResponse(builder.toString()) ?: ResultFailure(APIAccessException(""))
            } catch (e: Exception) {
                ResultFailure(ApiException(e))
            }
            Handler(Looper.getMainLooper()).post { callback(ResultWrapper<Any?>(value)) }
        }.start()
    }

    // APIAccess と同じ共通ヘッダに config.headers を加える
    @JvmStatic
    fun requestHeaders(config: ApiConfig): HashMap<String, String> {
        val header = HashMap<String, String>()
        // RequestTime と AuthCd は同じ時刻から作る
        val unixTime = System.currentTimeMillis()
        header["User-Agent"] = "8.0.1/Android/" + Build.VERSION.RELEASE
        header["Content-Type"] = "application/json"
        header["HTTP-X-RETRY-COUNT"] = AppInfomation.retryCount.toString()
        header["http-X-DApp-UserId"] = AppInfomation.popinfoID
        header["http-X-DApp-RequestTime"] = unixTime.toString()
        header["http-X-DApp-AuthCd"] =
            APIAccess.sha256(APIAccess.appKey + "_" + AppInfomation.popinfoID + "_" + unixTime).lowercase()
        header["X-DApp-Device"] = "Android"
        header["X-DApp-Popinfo"] = AppInfomation.popinfoID
        header["X-DApp-Version"] = "8.0.1"
        header["APP-USERS-POPINFO-ID"] = AppInfomation.popinfoID
        header["APP-USERS-INTEC-TSID"] = AppInfomation.tsid ?: ""
        header["APP-USERS-INTEC-OTOKEN"] = AppInfomation.oneTimeToken ?: ""
        header["X-CLS-App-Version"] = "8.0.1/" + AppInfomation.systemName + "/" + Build.VERSION.RELEASE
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
