/*
 * Sends one HTTP request per call on its own background thread through HttpURLConnection and
 * passes the parsed result to a callback. Access takes an APIConfig and builds headers from
 * commonHeaders, adding an auth id for five config types. For non-GET methods it writes a JSON
 * body it builds by hand. It then reads the response or error body as text and hands it to
 * config.perse. A StringBuilder log collects the URL, headers, parameters and response, so a
 * failure can carry it inside WrapperException. commonHeaders adds an auth code that is a SHA-256
 * hex digest made by sha256 and hashString.
 */
package jp.co.lantera.API

import android.os.Build
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import jp.co.lantera.API.Config.APIConfig
import jp.co.lantera.API.Config.CarWashIssueCardAPIConfig
import jp.co.lantera.API.Config.CarWashQRAPIConfig
import jp.co.lantera.API.Config.InitialBenefitsValueChargeAPIConfig
import jp.co.lantera.API.Config.QRPaymentInfoAPIConfig
import jp.co.lantera.API.Config.ReadQRFinishAPIConfig
import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject

class APIAccess {
    companion object {
        /**
         * Used as the first part of the string hashed into the http-X-DApp-AuthCd header in
         * commonHeaders.
         */
        val appKey = "APP_KEY_PLACEHOLDER"
        /**
         * Returns at once, and all work, completion included, runs on the new thread, so callers
         * that update views must switch threads themselves.
         */
        fun <T : APIResponse> Access(
            config: APIConfig<T>,
            apiStarted: ((Thread) -> Unit)? = null,
            completion: (Result<T>) -> Unit,
        ) {
            // Appended in step order (URL and headers, then PARAM, then RESPONSE), so the log
            // attached to a failure shows how far the request got.
            val log = StringBuilder()
            val thread = Thread(object : Runnable {
                override fun run() {
                    // Both stay null until perse returns or an exception is caught, and the branch
                    // after the try picks success or failure from them.
                    var data: T? = null
                    var returnError: Exception? = null
                    try {
                        val url = URL(config.url)
                        println(url)
                        val connection: HttpURLConnection =
                            url.openConnection() as HttpURLConnection
                        connection.requestMethod = config.method.rawValue
                        val header = commonHeaders()
                        // Only these five config types carry an authId, and any other config is
                        // sent with the common headers alone.
                        if (config is CarWashQRAPIConfig) {
                            header["APP-USERS-AUTH-ID"] = config.authId
                        } else if (config is InitialBenefitsValueChargeAPIConfig) {
                            header["APP-USERS-AUTH-ID"] = config.authId
                        } else if (config is CarWashIssueCardAPIConfig) {
                            header["APP-USERS-AUTH-ID"] = config.authId
                        } else if (config is QRPaymentInfoAPIConfig) {
                            header["APP-USERS-AUTH-ID"] = config.authId
                        } else if (config is ReadQRFinishAPIConfig) {
                            header["APP-USERS-AUTH-ID"] = config.authId
                        }
                        println("APIACCESS URL : ${config.url} HEADER : $header")
                        log.append("APIACCESS URL : ${config.url} \nHEADER : $header")
                        for ((k, v) in header) {
                            connection.addRequestProperty(k, v)
                        }
                        connection.doInput = true
                        // GET sends no body, while every other method gets doOutput so the
                        // parameter JSON below can be written.
                        connection.doOutput = !(config.method == APIConfig.HTTPMethod.GET)
                        // Both limits are in milliseconds: 30 s to connect and 30 s between reads.
                        connection.connectTimeout = 30 * 1000
                        connection.readTimeout = 30 * 1000
                        connection.connect()

                        if (connection.doOutput) {
                            val os = connection.outputStream
                            val printStream = PrintStream(os)
                            // A null postParameter writes nothing, so a non-GET request then goes
                            // out with an empty body.
                            val param = config.postParameter
                            if (param != null) {
                                // Numbers go in bare and anything else as a quoted string of its
                                // toString, so a=1, b=x gives {"a":1,"b":"x"}, and a Boolean true
                                // becomes the quoted string "true".
                                val sParam = StringBuilder()
                                sParam.append("{")
                                for ((k, v) in param) {
                                    sParam.append("\"$k\":")
                                    if (v is Number) {
                                        sParam.append(v)
                                    } else {
                                        sParam.append(JSONObject.quote("$v"))
                                    }
                                    sParam.append(",")
                                }
                                // drop the trailing comma
                                if (param.isNotEmpty()) {
                                    // Guarded so that an empty map, which appends no comma, still
                                    // gives {}.
                                    sParam.setLength(sParam.length - 1)
                                }
                                sParam.append("}")
                                println("APIACCESS URL:${config.url} PARAM:$sParam")
                                log.append("\nPARAM:$sParam")
                                printStream.print(sParam.toString())
                            }
                            // Closed even when nothing was printed, so the body is complete before
                            // the status is read below.
                            printStream.close()
                            os.close()
                        } else {
                            println("APIACCESS URL:${config.url}")
                        }

                        // errorStream is non-null only for an error status with a body, so that
                        // body reaches perse like a success body. Otherwise inputStream is read.
                        // The status is read first: only then does every platform fetch the error body.
                        val stream: InputStream = (if (connection.responseCode >= 400) connection.errorStream else null) ?: connection.inputStream
                        // readLine drops line breaks, so a multi-line body reaches perse as one
                        // joined line, decoded as UTF-8 whatever charset the server names.
                        val builder = StringBuilder()
                        try {
                            val bis = InputStreamReader(stream, "UTF-8")
                            val reader = BufferedReader(bis)
                            while (true) {
                                val line = reader.readLine() ?: break
                                builder.append(line)
                            }
                        } finally {
                            // Runs even when reading throws, and that exception still reaches the
                            // outer catch.
                            stream.close()
                            connection.disconnect()
                        }
                        println("APIACCESS RESPONSE : $builder")
                        log.append("\nRESPONSE : $builder")
                        // Any exception perse throws is caught below in the same way as a network
                        // failure.
                        data = config.perse(builder.toString())


                    } catch (e: Exception) {
                        println("APIACCESS EXCEPTION : $e")
                        println("APIACCESS URL : ${config.url} EXCEPTION : $e")
                        // Every exception, whether from the network or from parsing, is wrapped
                        // together with the log gathered up to the failing step.
                        returnError = WrapperException(e, "$log")
                    }

                    // Called once, after the try, so an exception thrown inside completion is not
                    // caught and turned into a second call.
                    if (data != null) {
                        completion(Result.success(data!!))
                    } else {
                        // An APIAccessException with an empty message is the fallback when data is
                        // null yet nothing was caught.
                        completion(Result.failure(returnError ?: APIAccessException("")))
                    }
                }
            })
            // apiStarted receives the Thread before it starts, so the caller can keep a handle to
            // it.
            apiStarted?.invoke(thread)
            thread.start()
        }

        /**
         * The headers every request sends (MyOkHttp and app.util.AppUtils too), without the
         * per-config APP-USERS-AUTH-ID.
         */
        fun commonHeaders(): HashMap<String, String> {
            // Built fresh on each call, so callers can add APP-USERS-AUTH-ID without affecting
            // other requests.
            val header = HashMap<String, String>()

            // Milliseconds since the epoch, and the same value feeds both the request-time header
            // and the hash input, so the two always match.
            val unixTime = System.currentTimeMillis()

            header["User-Agent"] = "8.0.1/Android/" + Build.VERSION.RELEASE
            header["Content-Type"] = "application/json"
            // Reads shared AppInfomation state at call time, so changes there apply from the next
            // request on.
            header["HTTP-X-RETRY-COUNT"] = AppInfomation.retryCount.toString()
            header["http-X-DApp-UserId"] = AppInfomation.popinfoID
            header["http-X-DApp-RequestTime"] = unixTime.toString()
            // Auth code: SHA-256 of app key, user id and request time
            header["http-X-DApp-AuthCd"] =
                sha256("$appKey" + "_" + AppInfomation.popinfoID + "_" + unixTime).lowercase()
            header["X-DApp-Device"] = "Android"
            header["X-DApp-Popinfo"] = AppInfomation.popinfoID
            header["X-DApp-Version"] = "8.0.1"
            header["APP-USERS-POPINFO-ID"] = AppInfomation.popinfoID
            // A null tsid or one-time token is sent as an empty header value rather than left out.
            header["APP-USERS-INTEC-TSID"] = AppInfomation.tsid ?: ""
            header["APP-USERS-INTEC-OTOKEN"] = AppInfomation.oneTimeToken ?: ""
            header["X-CLS-App-Version"] =
                "8.0.1/" + AppInfomation.systemName + "/" + Build.VERSION.RELEASE
            return header
        }

        fun sha256(input: String): String = hashString("SHA-256", input)
        /**
         * Hex-encodes the digest of input's bytes (UTF-8, Android's default charset) in uppercase,
         * two characters per byte, so SHA-256 gives 64 characters, which commonHeaders then
         * lowercases.
         */
        private fun hashString(type: String, input: String): String {
            val HEX_CHARS = "0123456789ABCDEF"

            val bytes = MessageDigest
                .getInstance(type)
                .digest(input.toByteArray())
            val result = StringBuilder(bytes.size * 2)

            bytes.forEach {
                val i = it.toInt()
                // shr and and apply left to right, and the 0x0f mask keeps sign extension out of
                // the index: byte -1 gives i = -1, (i shr 4) and 0x0f = 15 and i and 0x0f = 15, so
                // "FF", while 0x3A gives "3A".
                result.append(HEX_CHARS[i shr 4 and 0x0f])
                result.append(HEX_CHARS[i and 0x0f])
            }

            return result.toString()
        }
    }

    /**
     * The Exception superclass gets no message or cause, so the details show only through
     * originException and toString, which prints the original exception, then the log after a line
     * break.
     */
    class WrapperException(val originException: Exception, val log: String) : Exception() {
        override fun toString(): String {
            return originException.toString() + " \n " + log
        }
    }
}
