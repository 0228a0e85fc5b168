/*
 * Carries vehicle registration fields, a manufacturer array, the raw qr_data and an error code and
 * message, passed around as an ApiResponse.
 */
package app.api.model

/**
 * The generated equals and hashCode compare manufactures by array identity, not by contents.
 */
data class CarQRReaderAPIResponse(
    val livingData: String,

    val plate_number: String,

    val chassis_number: String,

    val motor_model: String,

    val type_designation_number: String,

    val classification_division_number: String,

    val model_code: Int,

    val model_name: String,

    val manufactures: Array<Manufacture>,

    val weight: Int,

    val first_registration_on: String,

    val expiry_on: String,

    val qr_data: String,

    val digitization_flag: String,

    val errorCode: Int,

    val errorMessage: String,
) : ApiResponse
