package app.api.model

import java.io.Serializable

/**
 * This class contains the information for the category of services
 * supported. This is used internally to pass service information
 * about.
 * @param initialBenefitAvailability whether the initial car wash
 * benefit is available
 */
data class Carwash (
    val initialBenefitAvailability: Boolean?
): Serializable
