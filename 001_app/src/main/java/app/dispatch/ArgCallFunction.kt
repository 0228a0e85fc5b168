/*
 * Packs a call and its two arguments into a no-argument function that can be stored and run later.
 * The selector is fixed at construction and picks, inside invoke, which static method receives the
 * arguments. Each branch casts the untyped fields to that method's parameter types. Where two
 * branches share a method name, the cast is what picks the overload.
 */
package app.dispatch

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import bo.app.a9
import bo.app.b6
import bo.app.d7
import bo.app.d8
import bo.app.de
import bo.app.f1_2
import bo.app.f6
import bo.app.gb
import bo.app.gd
import bo.app.h5_2
import bo.app.h8
import bo.app.he
import bo.app.l3_2
import bo.app.m_2
import bo.app.mc
import bo.app.p_2
import bo.app.q
import bo.app.qb
import bo.app.r1_2
import bo.app.rd
import bo.app.s3_2
import bo.app.sd
import bo.app.ub
import bo.app.v2_2
import bo.app.vb
import bo.app.y3_2
import bo.app.z0_2
import bo.app.q5_2

import com.braze.Braze
import com.braze.models.Banner
import com.braze.models.inappmessage.IInAppMessageZippedAssetHtml
import com.braze.push.BrazePushReceiver
import com.braze.ui.actions.brazeactions.steps.StepData
import com.braze.ui.inappmessage.utils.BackgroundInAppMessagePreparer
import com.braze.ui.support.ViewUtils

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.s_2
import kotlin.ranges.IntRange

import org.json.JSONArray
import org.json.JSONObject

import x5.ActionCallback

class ArgCallFunction(
    @JvmField val firstArg: Any?,
    @JvmField val selector: Int,
    @JvmField val secondArg: Any?
) : Function0<Any?> {

    /**
     * Pins the selector at 14, whose branch casts firstArg to View and secondArg to String, so
     * this constructor's parameter types match that branch.
     */
    constructor(firstArg: View, secondArg: String) : this(firstArg, 14, secondArg)

    /**
     * No check runs before a cast: if the stored arguments do not have the types the chosen branch
     * expects, invoke throws ClassCastException instead of returning.
     */
    override fun invoke(): Any? = when (selector) {
        0 -> ViewUtils.f(firstArg as View, secondArg as ViewGroup)
        1 -> BrazePushReceiver.x(firstArg as String, secondArg as Intent)
        2 -> StepData.e(firstArg as IntRange, secondArg as StepData)
        3 -> BackgroundInAppMessagePreparer.a(
            firstArg as IInAppMessageZippedAssetHtml,
            secondArg as String
        )
        // firstArg is passed without a cast here and in branch 26, so any value, null included, is
        // forwarded.
        4 -> a9.a(firstArg, secondArg as ActionCallback)
        5 -> b6.a(firstArg as Class<*>, secondArg as HashSet<*>)
        6 -> de.a(firstArg as d8, secondArg as s_2)
        7 -> f1_2.a(firstArg as f1_2, secondArg as String)
        8 -> f6.a(firstArg as f6, secondArg as Set<*>)
        9 -> f6.a(firstArg as f6, secondArg as d7)
        10 -> h5_2.a(firstArg as String, secondArg as h5_2)
        11 -> he.a(firstArg as he, secondArg as d8)
        12 -> l3_2.a(firstArg as s_2, secondArg as l3_2)
        13 -> l3_2.a(firstArg as LinkedHashSet<*>, secondArg as Set<*>)
        // The order is swapped relative to the fields: secondArg goes first as the String and
        // firstArg second as the View.
        14 -> p_2.a(secondArg as String, firstArg as View)
        15 -> p_2.a(firstArg as m_2, secondArg as String)
        16 -> q.a(firstArg as String, secondArg as Banner)
        17 -> q.a(firstArg as q, secondArg as List<*>)
        18 -> q5_2.a(firstArg as s_2, secondArg as s_2)
        19 -> r1_2.a(firstArg as r1_2, secondArg as JSONObject)
        20 -> r1_2.a(firstArg as r1_2, secondArg as mc)
        21 -> r1_2.a(firstArg as r1_2, secondArg as JSONArray)
        22 -> rd.a(firstArg as h8, secondArg as String)
        23 -> s3_2.a(firstArg as y3_2, secondArg as gb)
        24 -> sd.a(firstArg as String, secondArg as Map<*, *>)
        25 -> ub.a(firstArg as vb, secondArg as qb)
        26 -> v2_2.a(firstArg, secondArg as JSONArray)
        27 -> z0_2.b(firstArg as String, secondArg as gd)
        28 -> z0_2.b(firstArg as String, secondArg as Array<String>)
        else -> Braze.I1(firstArg as List<*>, secondArg as Braze)
    }
}
