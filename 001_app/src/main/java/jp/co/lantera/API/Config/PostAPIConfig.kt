/*
 * Generic POST request to any URL; perse hands the raw reply text to PostAPIResponse unchanged.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.Response.PostAPIResponse

class PostAPIConfig(url: String, getParameter: String? = null, postParameter: HashMap<String, Any>? = null): APIConfig<PostAPIResponse> {
    /**
     * getParameter is appended with no separator added, so the caller supplies any "?" or "/";
     * null adds nothing.
     */
    override val url: String = url + (getParameter ?: "")
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.POST
    override var getParameter: String? = getParameter
    override var postParameter: HashMap<String, Any>? = postParameter

    override fun perse(jsonString: String): PostAPIResponse {
        return PostAPIResponse(jsonString)
    }
}
