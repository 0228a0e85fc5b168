package app.api.model

/**
 * This data class is used to retrieve complete fuel purchase coupon
 * information.
 * @param rennoRia the RennoRia object with all of the complete
 * information returned from the API
 */
data class RennoRiaAPIResponse (
    var rennoRia: RennoRia? = null
) : ApiResponse
