/*
 * Sends an APIConfig request through OkHttp asynchronously and passes the parsed result to a
 * callback. call builds the Request from getHeaders, which reuses APIAccess.commonHeaders and adds
 * the auth id. For non-GET configs it adds a form-encoded body from getBody, then enqueues the
 * request on a newly built client. Results arrive on an OkHttp callback thread. Transport failures
 * are wrapped in APIAccess.WrapperException with an empty log, while parse errors are passed on
 * unwrapped.
 */
package jp.co.lantera.API

import java.io.IOException
import java.util.concurrent.TimeUnit
import jp.co.lantera.API.Config.APIConfig
import jp.co.lantera.API.Config.CarWashIssueCardAPIConfig
import jp.co.lantera.API.Config.CarWashQRAPIConfig
import jp.co.lantera.API.Config.InitialBenefitsValueChargeAPIConfig
import jp.co.lantera.API.Config.QRPaymentInfoAPIConfig
import jp.co.lantera.API.Config.ReadQRFinishAPIConfig
import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.common.TestLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

open class MyOkHttp {

    private fun <T : APIResponse> getHeaders(
        config: APIConfig<T>,
    ): HashMap<String, String> {
        val header = APIAccess.commonHeaders()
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

        return header
    }

    private fun <T : APIResponse> getBody(
        config: APIConfig<T>,
    ): FormBody {
        // Each value is sent as its toString in a form-encoded body, unlike the JSON body
        // APIAccess writes, and a null postParameter gives an empty form.
        val body = FormBody.Builder()
        val param = config.postParameter
        if (param != null) {
            for ((k, v) in param) {
                TestLog.d(message = "param $k : $v")
                body.add(k, v.toString())
            }
        }

        return body.build()
    }

    /**
     * A new client with 30 s connect and read timeouts is built for every call.
     */
    private fun getClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        return client
    }

    private fun <T : APIResponse> getRequest(config: APIConfig<T>): Request {
        val builder = Request.Builder()
        builder.url(config.url)
        for ((k, v) in getHeaders(config)) {
            builder.addHeader(k, v)
        }

        // Only GET is special-cased, so any other method is sent as POST.
        return if (config.method == APIConfig.HTTPMethod.GET) {
            builder.get().build()
        } else {
            builder.post(getBody(config)).build()
        }
    }

    fun <T : APIResponse> call(
        config: APIConfig<T>, completion: (Result<T>) -> Unit
    ) {
        val req = getRequest(config)
        // enqueue returns at once, and exactly one of the two callbacks later runs on an OkHttp
        // worker thread.
        getClient().newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TestLog.d(message = "MyOkHttp error : $e")
                val returnError = APIAccess.WrapperException(e, "")
                completion(Result.failure(returnError))
            }

            override fun onResponse(call: Call, response: Response) {
                val res = try {
                    // The body must parse as a JSON object before perse sees it, so an array or
                    // plain-text body fails here. The HTTP status is not checked, so a JSON error
                    // body still reaches perse, and a missing body throws at !! and is caught.
                    val str = response.body!!.string()
                    val jsonObject = JSONObject(str)
                    TestLog.d(message = "MyOkHttp jsonObject : $jsonObject")
                    config.perse(jsonObject.toString())
                } catch (e: Exception) {
                    TestLog.d(message = "MyOkHttp error : $e")
                    completion(Result.failure(e))
                    // return stops the success call below from also running. Success sits outside
                    // the try, so an exception thrown by completion is not reported as a second
                    // failure.
                    return
                }
                completion(Result.success(res))
            }
        })
    }
}
