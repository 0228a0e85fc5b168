package app.api.model

/**
 * Both fields have defaults, so an instance can be built without arguments.
 */
data class Manufacture(
    /** The manufacturer ID.*/
    var manufacturer_id: Int = 0,
    /** The manufacturer's name.*/
    var manufacturer_name: String = ""
) : ApiResponse
