/*
 * Registers the customer ID from the home response with the IdLink library, as a no-argument
 * action; nothing happens if the fragment has no activity.
 */
package jp.co.lantera.Home

import android.content.Context

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.quavalor.popinfo.idlink.IdLink

/**
 * カスタマーＩＤを追加する
 */
internal class AddCustomerIdAction(private val fragment: HomeFragment,
                                   private val homeAPI: HomeAPIResponse):()->Unit {
    override fun invoke() {
        // 会員ID登録
        if(fragment.activity != null) {
            // The ID is the b_cleID value with a fixed prefix.
            val isSuccess = IdLink.addCustomerId(
                fragment.activity!! as Context,
                "bcleID_${homeAPI.customer.b_cleID}"
            )
            println(isSuccess)
        }

    }
}
