/*
 * Serializable coupon record whose usable period is kept as two strings.
 */
package app.api.model

import java.io.Serializable

/**
 * category, imagePath, salevalue, saleoption, usableCount and notes are nullable; only notes has a
 * default.
 */
data class Coupon(
    val name: String,
    val shortDescription: String,
    val usableStartAt: String,
    val usableEndAt: String,
    val description: String,
    val category: Int?,
    val type: Int,
    val iconPath: String,
    val imagePath: String?,
    val uuid: String,
    val couponCode: String,
    val salevalue: Int?,
    val saleoption: String?,
    val usableCount: Int?,
    val notes: String? = null
) : Serializable
