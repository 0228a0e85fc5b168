/*
 * Implements many small callback interfaces in one class whose integer type is set by each
 * constructor and read only by flagValue. The other members do not read it. The larger pieces are
 * a location lookup that tries two optional service features before reading the last location
 * directly, permission status resolution, and building a Typeface from content URIs with fallback
 * families. A span-aware delete around a collapsed cursor in an Editable is also included. The
 * font helpers form a chain: createTypeface calls buildFontFamily per source list, then
 * findClosestFont, which ranks fonts with fontStyleDistance.
 */
package app.ui

import N.CarWashEntryPoint
import T0.WorkSpecUtils
import a.ResultUtils
import a0.DeletableSpan
import a2.FontLoader
import b2.LocationClient
import c0.BatchEditInput
import C3.SummaryProvider
import D0.FrameworkOpenHelper
import I5.PreferenceUtils
import R1.ComponentProvider
import Y1.LocationFeature
import androidx.lifecycle.i0_2
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.db.ConfigurationSource
import app.db.DatabaseConfiguration
import app.db.OpenHelper
import app.ui2.MultiActionListener
import h0.LifecycleHelper
import j2.PermissionChecker
import j2.PermissionUtils
import j2.StatusProvider
import j2.StatusResult
import m.ConnectionListener
import m.MacProvider
import o2.LocationApi
import o2.LocationCallbackStub
import o2.ParcelHelper
import o2.ViewAllReadListener
import o3.CommitPageEntryPoint
import q0.TimeProvider
import r2.LocationRequest
import u2.SnackbarMessages
import u3.ResultHandler
import u3.TraceableTask
import y2.LocationCallbackHandler
import ui.common.ViewWrapper
import W2.TextAppearance
import W2.FontCallback
import W2.ViewWrapperCompat
import z2.CalendarStyleable

import android.content.ContentResolver
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.location.Location
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.View

import com.google.android.gms.internal.measurement.E_2
import com.google.android.gms.internal.measurement.R2_2
import com.google.android.gms.internal.measurement.T2_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentRegistrar

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Mac

import java.security.NoSuchAlgorithmException
import java.security.Provider

/**
 * The type comes from the caller or a constructor: 2 and 7 from the secondary constructors, 18
 * from createCalendarItemStyle and 22 for sInstance22.
 */
class ViewFontHelper(@JvmField val type: Int) :
    ConfigurationSource, ComponentProvider, LifecycleHelper, PermissionChecker,
    StatusProvider, MacProvider, FontLoader, CommitPageEntryPoint, TimeProvider,
    SummaryProvider, ResultHandler, SnackbarMessages {

    constructor() : this(2) {
        ConcurrentHashMap<Any, Any>()
    }

    /**
     * Picks the wrapper by SDK level: ViewWrapper from API 30 upward, ViewWrapperCompat below it.
     */
    constructor(view: View) : this(7) {
        if (Build.VERSION.SDK_INT >= 30) {
            ViewWrapper(view)
        } else {
            ViewWrapperCompat(view)
        }
    }

    /**
     * Type 28 returns the Long from T2_2.a. Every other type returns T2_2.T's Long converted with
     * toInt, which keeps only its low 32 bits. Both branches call R2_2.b.get() first.
     */
    override val flagValue: Any
        get() = when (type) {
            28 -> {
                R2_2.b.get()
                T2_2.a.a() as Long
            }
            else -> {
                R2_2.b.get()
                (T2_2.T.a() as Long).toInt()
            }
        }

    /**
     * Tries three ways in order and returns after the first that applies: a callback-based
     * request, then a last-location request, then a direct read. Only the direct read calls
     * handler.setResult here. The two feature paths instead pass the handler, wrapped in a
     * LocationCallbackStub, to the service.
     */
    override fun accept(client: Any?, callback: Any?) {
        val handler = callback as LocationCallbackHandler
        val locationApi: LocationClient = client as LocationApi
        // Built once and reused by both feature paths; its first value is Long.MAX_VALUE.
        val request = LocationRequest(Long.MAX_VALUE, 0, false, null)

        // Register a callback with the request when the service supports it
        val supported = locationApi.getAvailableFeatures()
        // A null feature list skips to the next check, which fetches the list again on its own.
        if (supported != null) {
            var feature: LocationFeature? = null
            // Stops at the first feature with exactly this name. A match whose version is below 1
            // still falls through to the next path.
            for (checked in supported) {
                if ("location_updates_with_callback" == checked.name) {
                    feature = checked
                    break
                }
            }
            if (feature != null && feature.version() >= 1L) {
                val binder: E_2 = locationApi.getService() as ViewAllReadListener
                val stub = LocationCallbackStub(handler)
                val parcel = binder.e()
                // Writes a 1 before the request and a 1 before a nested object. The nested
                // object's header is opened by beginObjectHeader and closed at pos by
                // finishObjectHeader, and it holds an int field and the stub.
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                parcel.writeInt(1)
                val pos = WorkSpecUtils.beginObjectHeader(parcel, 20293)
                WorkSpecUtils.writeHeader(parcel, 1, 4)
                parcel.writeInt(4)
                WorkSpecUtils.writeIBinder(parcel, 3, stub)
                WorkSpecUtils.finishObjectHeader(parcel, pos)
                // This path passes code 90 to C; the second path passes 82, and the direct read
                // uses transact code 7.
                binder.C(parcel, 90)
                return
            }
        }

        // Ask for the last location with the request when the service supports it
        val supported2 = locationApi.getAvailableFeatures()
        if (supported2 != null) {
            var feature2: LocationFeature? = null
            for (checked in supported2) {
                if ("get_last_location_with_request" == checked.name) {
                    feature2 = checked
                    break
                }
            }
            if (feature2 != null && feature2.version() >= 1L) {
                val binder: E_2 = locationApi.getService() as ViewAllReadListener
                val stub = LocationCallbackStub(handler)
                val parcel = binder.e()
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                // Here the stub is written as a plain strong binder, not inside a nested object as
                // in the first path.
                parcel.writeStrongBinder(stub)
                binder.C(parcel, 82)
                return
            }
        }

        // Otherwise read the last known location directly
        val binder: E_2 = locationApi.getService() as ViewAllReadListener
        // Unlike the feature paths, this one creates its own reply parcel and reads the location
        // out of it in this method.
        val parcel = binder.e()
        val result = Parcel.obtain()
        // If transact or readException throws a RuntimeException, the reply is recycled and the
        // exception rethrown. The outgoing parcel is recycled by finally on every exit.
        try {
            binder.d.transact(7, parcel, result, 0)
            result.readException()
        } catch (e: RuntimeException) {
            result.recycle()
            throw e
        } finally {
            parcel.recycle()
        }
        // The cast allows null, so the handler can receive a null location; the reply is recycled
        // only after the location has been read from it.
        val location = ParcelHelper.createParcelable(result, Location.CREATOR) as Location?
        result.recycle()
        handler.setResult(location)
    }

    override fun onConnectionChanged(instance: ConnectionListener, attached: Boolean) {
    }

    /**
     * A null provider uses the default provider lookup of Mac.getInstance. An algorithm no
     * provider supports throws NoSuchAlgorithmException to the caller.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun getMacInstance(algorithm: String?, provider: Provider?): Any? =
        if (provider == null) Mac.getInstance(algorithm)
        else Mac.getInstance(algorithm, provider)

    override fun createAnalyticsComponent(context: i0_2?): Any? =
        AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(context)

    /**
     * Copies five configuration fields into a new FrameworkOpenHelper on each call; nothing is
     * cached between calls.
     */
    override fun createConnection(configuration: DatabaseConfiguration): OpenHelper =
        FrameworkOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.allowDataLoss,
            configuration.useNoBackupDirectory
        )

    /**
     * Wall-clock time, so it can jump backwards or forwards if the device clock is changed.
     */
    override val currentTime: Long
        get() = System.currentTimeMillis()

    override fun getPermissionState(context: Context?, permission: String?): Int =
        PermissionUtils.getPermissionState(context, permission)

    /**
     * The cast fails with ClassCastException for any preference that is not an EditTextPreference.
     * TextUtils.isEmpty treats null and empty text alike, and both show a fixed string resource
     * read through pref.a.
     */
    override fun provideSummary(preference: Preference?): CharSequence? {
        val pref: Preference = preference as EditTextPreference
        val text = (pref as EditTextPreference).text
        return if (TextUtils.isEmpty(text)) pref.a.getString(2132017392) else text
    }

    /**
     * The permission state decides the flag given to getStatusCode: false when the state is
     * nonzero, true when it is zero. The result is 0 only when state and code are both 0.
     * Otherwise it is -1 when the state is at least the code and 1 when it is lower.
     */
    override fun resolveStatus(context: Context?, permission: String?, checker: PermissionChecker?): StatusResult? {
        val result = StatusResult()
        // checker must be non-null; the !! throws NullPointerException otherwise, before anything
        // is stored in result.
        val state = checker!!.getPermissionState(context, permission)
        result.permissionState = state
        val code: Int
        if (state != 0) {
            code = checker.getStatusCode(context, permission, false)
            result.statusCode = code
        } else {
            code = checker.getStatusCode(context, permission, true)
            result.statusCode = code
        }
        val finalState = result.permissionState
        // Example: state 0 and code 0 give 0; state 0 and code 2 give 1; state 3 and code 3 give
        // -1.
        if (finalState == 0 && code == 0) {
            result.result = 0
            return result
        }
        result.result = if (finalState >= code) -1 else 1
        return result
    }

    override fun getStatusCode(context: Context?, permission: String?, check: Boolean): Int =
        PermissionUtils.getStatusCode(context, permission, check)

    /**
     * Always returns false and does not use the instance.
     */
    override fun onConnectionOpened(instance: ConnectionListener): Boolean = false

    /**
     * The first source list becomes the primary family, and null is returned if none of its fonts
     * opened. Later lists are added as fallbacks only when they yield a family, so lists that
     * yield none are skipped. Any exception gives null, including an empty fontSources list, where
     * index 0 is out of bounds.
     */
    fun createTypeface(context: Context, fontSources: List<Array<CarWashEntryPoint>>, flags: Int): Typeface? {
        val resolver = context.contentResolver
        try {
            val primary = buildFontFamily(fontSources[0], resolver) ?: return null
            val builder = Typeface.CustomFallbackBuilder(primary)
            for (i in 1 until fontSources.size) {
                val fallback = buildFontFamily(fontSources[i], resolver)
                if (fallback != null) {
                    builder.addCustomFallback(fallback)
                }
            }
            // The overall style is taken from the primary family's font that best matches flags,
            // not from the flags themselves.
            return builder.setStyle(findClosestFont(primary, flags).style).build()
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns a list with the same length and order as the registrar's components. A component
     * with a non-null name is rebuilt as a new TraceableTask that includes a MultiActionListener
     * made from that name, 5 and the original component. A component whose name is null is added
     * unchanged.
     */
    fun wrapComponents(application: ComponentRegistrar): List<Any?> {
        val result = ArrayList<Any?>()
        @Suppress("UNCHECKED_CAST")
        for (component in application.components as List<TraceableTask>) {
            val factory = component.name
            if (factory != null) {
                val batchListener = MultiActionListener(factory, 5, component)
                val wrapped = component.type
                val interfaces = component.publishedEvents
                val dependencies = component.providedInterfaces
                val set = component.dependencies
                val originalListener = component.instantiation
                // Arguments go in the order name, providedInterfaces, dependencies, instantiation,
                // type, the new listener, publishedEvents. The local names do not match the
                // properties they hold, so match by property when editing.
                result.add(TraceableTask(factory, dependencies, set, originalListener, wrapped, batchListener, interfaces))
            } else {
                result.add(component)
            }
        }
        return result
    }

    companion object {
        @JvmField var sFirstInstance: ViewFontHelper? = null
        @JvmField var sSecondInstance: ViewFontHelper? = null
        /**
         * Created once when the companion is first initialized, with type 22.
         */
        @JvmField val sInstance22: ViewFontHelper = ViewFontHelper(22)

        /**
         * checkArgument rejects a style resource of 0 before any attributes are read. The method
         * reads margins, three color lists, a size and a text appearance from the style. It
         * recycles the array and returns a type-18 instance after checking each margin.
         */
        @JvmStatic
        fun createCalendarItemStyle(context: Context, itemStyleResId: Int): ViewFontHelper {
            ResultUtils.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", itemStyleResId != 0)
            val selectedArray = context.obtainStyledAttributes(itemStyleResId, CalendarStyleable.attributes)
            // Rect takes left, top, right, bottom, so attribute indices 0, 2, 1, 3 fill those
            // sides in that order.
            val margins = Rect(
                selectedArray.getDimensionPixelOffset(0, 0),
                selectedArray.getDimensionPixelOffset(2, 0),
                selectedArray.getDimensionPixelOffset(1, 0),
                selectedArray.getDimensionPixelOffset(3, 0)
            )
            PreferenceUtils.getColorStateList(context, selectedArray, 4)
            PreferenceUtils.getColorStateList(context, selectedArray, 9)
            PreferenceUtils.getColorStateList(context, selectedArray, 7)
            selectedArray.getDimensionPixelSize(8, 0)
            TextAppearance.builder(context,
                selectedArray.getResourceId(5, 0),
                selectedArray.getResourceId(6, 0),
                FontCallback(0)
            ).build()
            // The margins were already copied into the Rect, so recycling here does not affect the
            // checks that follow.
            selectedArray.recycle()
            return ViewFontHelper(18).apply {
                ResultUtils.checkNonNegative(margins.left)
                ResultUtils.checkNonNegative(margins.top)
                ResultUtils.checkNonNegative(margins.right)
                ResultUtils.checkNonNegative(margins.bottom)
            }
        }

        /**
         * The target is weight 700 when bit 0 of flags is set, else 400, and slant 1 (italic) when
         * bit 1 is set. Example: flags 3 targets 700 italic. A 400 italic font then scores 3 and a
         * 700 upright font scores 2, so the upright bold wins.
         */
        @JvmStatic
        fun findClosestFont(family: FontFamily, flags: Int): Font {
            val start = FontStyle(
                if ((flags and 1) != 0) 700 else 400,
                if ((flags and 2) != 0) 1 else 0
            )
            var best = family.getFont(0)
            // A FontFamily is always built from at least one font, so index 0 exists; the loop
            // replaces the pick only on a strictly smaller distance, so ties keep the earlier
            // font.
            var bestDistance = fontStyleDistance(start, best.style)
            for (i in 1 until family.size) {
                val font = family.getFont(i)
                val d = fontStyleDistance(start, font.style)
                if (d < bestDistance) {
                    best = font
                    bestDistance = d
                }
            }
            return best
        }

        /**
         * Opens each source URI read-only, and the first font that builds starts the family
         * builder. A source is skipped when its descriptor is null or opening or building throws
         * IOException. Returns null when nothing was added, including for an empty array.
         */
        @JvmStatic
        fun buildFontFamily(
            fontSources: Array<CarWashEntryPoint>,
            resolver: ContentResolver
        ): FontFamily? {
            var builder: FontFamily.Builder? = null
            for (source in fontSources) {
                try {
                    val pfd: ParcelFileDescriptor? =
                        resolver.openFileDescriptor(source.uri, "r", null)
                    if (pfd != null) {
                        // use closes the descriptor when the block ends, whether building the font
                        // succeeds or throws.
                        pfd.use {
                            val font = Font.Builder(it)
                                .setWeight(source.weight)
                                .setSlant(if (source.italic) 1 else 0)
                                .setTtcIndex(source.ttcIndex)
                                .build()
                            if (builder == null) {
                                builder = FontFamily.Builder(font)
                            } else {
                                // Two sources with the same weight and slant make addFont throw
                                // IllegalArgumentException, which is not caught here;
                                // createTypeface turns it into a null result.
                                builder!!.addFont(font)
                            }
                        }
                    }
                } catch (ignored: IOException) {
                }
            }
            return builder?.build()
        }

        /**
         * Each full 100 of weight difference counts 1, so 400 against 450 counts 0 after integer
         * division. A slant mismatch adds 2, which outweighs a 100 or 200 step but not a 300 step.
         */
        @JvmStatic
        fun fontStyleDistance(start: FontStyle, end: FontStyle): Int =
            Math.abs(start.weight - end.weight) / 100 + if (start.slant == end.slant) 0 else 2

        /**
         * Acts only on a collapsed cursor; it returns false for a null editable, a negative
         * offset, no selection or a range selection. It widens the cursor by beginOffset before
         * and endOffset after, then grows that range to cover every DeletableSpan it finds.
         * Nothing is deleted unless at least one such span is found.
         */
        @JvmStatic
        fun deleteSpannedText(
            batchEditor: BatchEditInput,
            editable: Editable?,
            beginOffset: Int,
            endOffset: Int,
            internalDelete: Boolean
        ): Boolean {
            if (editable == null || beginOffset < 0 || endOffset < 0) {
                return false
            }
            var selectionBegin = Selection.getSelectionStart(editable)
            var selectionEnd = Selection.getSelectionEnd(editable)
            if (selectionBegin == -1 || selectionEnd == -1 || selectionBegin != selectionEnd) {
                return false
            }
            // In this branch offsets count code points. If a walk meets an unpaired surrogate, its
            // index stays -1 and the method returns false.
            if (internalDelete) {
                // Move the offsets by code points so surrogate pairs are never split
                var beginIndex = -1
                val beginLength = editable.length
                var beginRemaining = Math.max(beginOffset, 0)
                if (selectionBegin >= 0 && beginLength >= selectionBegin && beginRemaining >= 0) {
                    var index = selectionBegin
                    var inSurrogatePair = false
                    // Walks backwards from the cursor, counting a low surrogate preceded by a high
                    // one as one step. Example: in a text of 'a' plus one emoji with the cursor at
                    // 3, beginOffset 1 passes index 2 (low) and index 1 (high) and stops at 1.
                    while (true) {
                        if (beginRemaining == 0) {
                            beginIndex = index
                            break
                        }
                        index--
                        if (index < 0) {
                            // Running past the start counts as reaching index 0 when not mid-pair,
                            // so an offset longer than the text stops at 0. A lone low surrogate
                            // at index 0 gives -1.
                            if (!inSurrogatePair) {
                                beginIndex = 0
                            }
                            break
                        }
                        val ch = editable[index]
                        if (inSurrogatePair) {
                            if (!Character.isHighSurrogate(ch)) {
                                break
                            }
                            beginRemaining--
                            inSurrogatePair = false
                            continue
                        }
                        if (!Character.isSurrogate(ch)) {
                            beginRemaining--
                            continue
                        }
                        if (Character.isHighSurrogate(ch)) {
                            break
                        }
                        inSurrogatePair = true
                    }
                }

                var endIndex = -1
                val endLength = editable.length
                var endRemaining = Math.max(endOffset, 0)
                if (selectionEnd >= 0 && endLength >= selectionEnd && endRemaining >= 0) {
                    var index = selectionEnd
                    var inSurrogatePair = false
                    // Walks forwards the same way, needing a high surrogate followed by a low one.
                    // Running past the end stops at the length unless it is mid-pair, and a lone
                    // surrogate gives -1.
                    while (true) {
                        if (endRemaining == 0) {
                            endIndex = index
                            break
                        }
                        if (index >= endLength) {
                            if (!inSurrogatePair) {
                                endIndex = endLength
                            }
                            break
                        }
                        val ch = editable[index]
                        if (inSurrogatePair) {
                            if (!Character.isLowSurrogate(ch)) {
                                break
                            }
                            endRemaining--
                            index++
                            inSurrogatePair = false
                            continue
                        }
                        if (!Character.isSurrogate(ch)) {
                            endRemaining--
                            index++
                            continue
                        }
                        if (Character.isLowSurrogate(ch)) {
                            break
                        }
                        index++
                        inSurrogatePair = true
                    }
                }
                if (beginIndex == -1 || endIndex == -1) {
                    return false
                }
                selectionBegin = beginIndex
                selectionEnd = endIndex
            } else {
                // Force the indices to be in bounds (i.e. 0 <= index <= text.length())
                selectionBegin = Math.max(selectionBegin - beginOffset, 0)
                // Here offsets count chars and are clamped, e.g. cursor 2 with beginOffset 5 gives
                // 0, so a surrogate pair at either edge can be split.
                selectionEnd = Math.min(selectionEnd + endOffset, editable.length)
            }

            // Delete the text covered by the spans in the given range
            val spans = editable.getSpans(selectionBegin, selectionEnd, DeletableSpan::class.java)
            if (spans == null || spans.isEmpty()) {
                return false
            }
            // Each found span's whole extent is merged in, so a span that starts before the range
            // or ends after it is deleted entirely.
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                selectionBegin = Math.min(spanStart, selectionBegin)
                selectionEnd = Math.max(spanEnd, selectionEnd)
            }
            // Keeps the merged range inside 0 to length before deleting.
            selectionBegin = Math.max(selectionBegin, 0)
            selectionEnd = Math.min(selectionEnd, editable.length)
            // The delete runs between beginBatchEdit and endBatchEdit on batchEditor, so it is
            // bracketed as one batch edit.
            batchEditor.beginBatchEdit()
            editable.delete(selectionBegin, selectionEnd)
            batchEditor.endBatchEdit()
            return true
        }

        /**
         * myLooper returns null on a thread without a Looper, so such threads get false.
         */
        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    }
}
