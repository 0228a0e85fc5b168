/*
 * Holds car details as plain strings; being Serializable, instances can pass through Intent
 * extras.
 */
package jp.co.lantera.QR

import java.io.Serializable

data class QRCarData(
    var endDate: String,
    var firstDate: String,
    var primeMover: String,
    var weight: String,
    var RegistrationOrvehicle: String,
    var ChassisNumber: String,
    var type: String
) : Serializable
