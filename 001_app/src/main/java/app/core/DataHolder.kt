/*
 * Bundles several unrelated helpers into one type: the integer name picks the role, and the two
 * untyped slots first and second hold that role's state. The roles are a collector that joins up
 * to five scanned QR texts, a luminance-to-bit-grid binarizer for ZXing, request configs with JSON
 * parsers for a coupon-detail call and a notification call, a reader and writer of the Firebase
 * installation file, and a position lookup array with span bookkeeping. Smaller roles cover a
 * work-tag query, string lookup by resource name, a stop-work relay and status delivery to pending
 * results. Only members that match the constructor used will work: the rest cast first or second
 * to a type that slot does not hold and throw. Several members reach private ZXing, CardView and
 * RecyclerView internals through reflection.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkTagDao_Impl
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.Coupon2
import app.api.model.ErrorData
import app.api.model.FanshipResponse
import app.api.model.INTECNotification
import app.api.model.NotificationAPIResponse
import app.api.model.Result
import app.engagement.AppPreferences
import app.exception.ApiException
import app.qr.ReadMode
import app.qr.ScanStateHolder
import com.google.android.gms.common.api.ApiException as StatusException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.local.PersistedInstallation
import com.google.firebase.installations.local.PersistedInstallationEntry
import com.google.zxing.Binarizer
import com.google.zxing.NotFoundException
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.BitArray
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Objects
import java.util.WeakHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both the API-config and scan-state interfaces; which of their members make sense
 * depends on the kind chosen in the constructor.
 */
class DataHolder : ApiConfig, ScanStateHolder {

    // Selects which of the combined behaviours this instance provides
    @JvmField
    val name: Int

    /**
     * First slot: by kind a ReadMode, HttpMethod, position IntArray, gradient colors, Binarizer,
     * Resources, work database, Processor, ImageView, lazily built installation File or a weak
     * map; every cast of it assumes the type set by the matching constructor.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second slot: by kind the five scan texts, a URL or parameter map, a package name, the tag
     * DAO, an encoder, a layout, an executor, gradient positions, a cached BitMatrix, a
     * FirebaseApp, a CardView or a span item list.
     */
    @JvmField
    var second: Any? = null

    /**
     * Valid only for kind 10 after clear has stored a five-element array; with any other content
     * of second the cast fails with an exception.
     */
    private val dataArray: Array<String?>
        get() = second as Array<String?>

    /**
     * Leaves first null, so values that are filled lazily, such as installationFile or the
     * position array in ensureSize, are computed on first use.
     */
    constructor(name: Int, second: Any?) {
        this.name = name
        this.second = second
    }

    /**
     * The flag is not stored; both slots start null, so ensureSize allocates the lookup array on
     * demand and the span item list stays absent.
     */
    constructor(name: Int, flag: Boolean) {
        this.name = name
    }

    constructor(first: Any?, name: Int, second: Any?) {
        this.name = name
        this.first = first
        this.second = second
    }

    /**
     * Kind 13: caches Resources and the package name resolved from a fixed resource id, so
     * getResourceString can find strings by name in that package; checkNotNull throws
     * NullPointerException for a null context.
     */
    constructor(context: Context) {
        this.name = 13
        Preconditions.checkNotNull(context)
        val resources = context.resources
        this.first = resources
        // resource id only used to resolve the package that holds the strings
        this.second = resources.getResourcePackageName(2132017227)
    }

    /**
     * Kind 10 is a scan collector, kind 11 holds two synchronized weak maps for deliverStatus, and
     * every other value builds a GET request whose URL embeds the preference values read at
     * construction, so later preference changes do not reach this instance.
     */
    constructor(name: Int) {
        this.name = name
        when (name) {
            10 -> {
                this.first = ReadMode.NORMAL
                // Must run after name is assigned, because clear switches on name; it creates the
                // five empty slots that isComplete and addResult read.
                clear()
            }
            11 -> {
                this.first = Collections.synchronizedMap(WeakHashMap<Any?, Boolean>())
                this.second = Collections.synchronizedMap(WeakHashMap<Any?, Boolean>())
            }
            else -> {
                this.first = HttpMethod.GET
                this.second = "https://api.app-service.example/api/v1/notification/" +
                    AppPreferences.tsid + "/" + AppPreferences.otoken
            }
        }
    }

    /**
     * Kind 0: keeps the database for queryTags, which needs the concrete database to run Room
     * queries.
     */
    constructor(database: WorkDatabase_Impl) {
        this.name = 0
        this.first = database
        // The tag DAO holds the insert adapter and delete statement of the work tags.
        this.second = WorkTagDao_Impl(database)
    }

    /**
     * Kind 7: second stays null until binaryMatrix computes and caches the grid.
     */
    constructor(binarizerState: Binarizer) {
        this.name = 7
        this.first = binarizerState
    }

    constructor(field: GenericGF) {
        this.name = 9
        this.first = field
        // ZXing's encoder keeps the generator list, which always starts with the constant
        // polynomial 1 (its polynomial type is package-private).
        this.second = ReedSolomonEncoder(field)
    }

    /**
     * The root layout is not kept; only the image view and the content layout are stored.
     */
    constructor(rootLayout: LinearLayout, imageView: ImageView, contentLayout: LinearLayout) {
        this.name = 6
        this.first = imageView
        this.second = contentLayout
    }

    constructor(processor: Processor, workTaskExecutor: TaskExecutor) {
        this.name = 8
        this.first = processor
        this.second = workTaskExecutor
    }

    /**
     * Kind 1 from parallel lists: positions must be at least as long as colors, and the elements
     * must be Int and Float or the casts throw; colors [red, blue] with positions [0f, 1f] become
     * a two-stop gradient.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) {
        this.name = 1
        val size = colors.size
        this.first = IntArray(size)
        this.second = FloatArray(size)
        for (i in 0 until size) {
            (this.first as IntArray)[i] = colors[i] as Int
            (this.second as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * Two stops, placed at the start and the end of the gradient.
     */
    constructor(startColor: Int, endColor: Int) {
        this.name = 1
        this.first = intArrayOf(startColor, endColor)
        this.second = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three stops, with the center color at the midpoint 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.name = 1
        this.first = intArrayOf(startColor, centerColor, endColor)
        this.second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * Grows the lookup array so that index position exists; -1 marks a position with no assigned
     * value.
     */
    fun ensureSize(position: Int) {
        val data = first as IntArray?
        if (data == null) {
            // First allocation holds at least 11 entries: position 3 gives 11 slots and position
            // 30 gives 31.
            val array = IntArray(maxOf(position, 10) + 1)
            first = array
            array.fill(-1)
        } else if (position >= data.size) {
            var length = data.size
            // Doubles until position fits: size 11 with position 30 goes to 22 and then 44.
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            first = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            // Only the new tail is set to -1; the copied entries keep their values.
            grown.fill(-1, data.size, grown.size)
        }
    }

    /**
     * Returns null until all five slots are filled, then joins them in slot order with "/" after
     * slot 2 and removes CRLF pairs: parts A, B, C, D, E give "ABC/DE".
     */
    override fun getResult(): String? {
        if (!isComplete()) {
            return null
        }
        var resp = ""
        var index = 0
        for (part in dataArray) {
            resp += part
            // The separator follows the third part, the last of the slots that addResult fills
            // from a three-symbol set.
            if (index == 2) {
                resp += "/"
            }
            index++
        }
        return resp.replace("\r\n", "")
    }

    /**
     * True only when no slot is null, meaning every expected part has been scanned.
     */
    override fun isComplete(): Boolean {
        for (part in dataArray) {
            if (part == null) {
                return false
            }
        }
        return true
    }

    /**
     * Kind 10 restarts a scan with five empty slots; other kinds reset the lookup array to -1
     * without changing its size and drop whatever second held.
     */
    override fun clear() {
        when (name) {
            10 -> {
                second = arrayOfNulls<String>(5)
            }
            else -> {
                (first as IntArray?)?.fill(-1)
                second = null
            }
        }
    }

    /**
     * The grid is computed once and cached in second, and the binarizer keeps its own copy, so
     * later calls and other holders of the same state skip the work.
     */
    val binaryMatrix: BitMatrix
        @Throws(NotFoundException::class)
        get() {
            // A null second means no grid is cached yet; later calls return the cached object
            // without recomputing.
            if (second == null) {
                val state = first as Binarizer
                var matrix = state.matrix
                // The binarizer may already hold a grid built by another holder of the same state,
                // in which case that grid is reused.
                if (matrix == null) {
                    val source = state.luminanceSource
                    val width = source.width
                    val height = source.height
                    // An image narrower or shorter than 40 pixels uses one global threshold,
                    // because the block path below needs room for a 5x5 neighbourhood of 8x8
                    // blocks.
                    if (width < 40 || height < 40) {
                        // small images: one global threshold from a histogram of sample rows
                        val grid = BitMatrix(width, height)
                        if (state.luminances.size < width) {
                            state.luminances = ByteArray(width)
                        }
                        val buckets = state.buckets
                        // 32 buckets, each covering 8 luminance levels: luminance 200 falls in
                        // bucket 200 shr 3 = 25.
                        for (i in 0 until 32) {
                            buckets[i] = 0
                        }
                        // Samples the rows at 1/5, 2/5, 3/5 and 4/5 of the height, and only the
                        // middle of each row: for width 30 that is x = 6 to 23.
                        for (y in 1 until 5) {
                            val row = source.getRow(height * y / 5, state.luminances)
                            val right = (width shl 2) / 5
                            for (x in width / 5 until right) {
                                buckets[(row[x].toInt() and 0xFF) shr 3]++
                            }
                        }
                        // A NotFoundException from the estimate leaves this getter before anything
                        // is cached, so a later call tries again.
                        val blackPoint = estimateBlackPoint(buckets)
                        val luminances = source.matrix
                        for (y in 0 until height) {
                            val offset = y * width
                            for (x in 0 until width) {
                                // Pixels strictly darker than the black point are set, meaning
                                // black.
                                if ((luminances[offset + x].toInt() and 0xFF) < blackPoint) {
                                    grid.set(x, y)
                                }
                            }
                        }
                        state.matrix = grid
                    } else {
                        // larger images: local thresholds computed per 8x8 block
                        val luminances = source.matrix
                        // Block counts round up: width 100 gives 12 full blocks plus a remainder
                        // of 4, so 13 columns.
                        var subWidth = width shr 3
                        if ((width and 7) != 0) {
                            subWidth++
                        }
                        var subHeight = height shr 3
                        if ((height and 7) != 0) {
                            subHeight++
                        }
                        // A last partial block is moved back so its 8x8 window stays inside the
                        // image: column 12 of width 100 starts at 92, not 96.
                        val maxYOffset = height - 8
                        val maxXOffset = width - 8
                        val blackPoints = Array(subHeight) { IntArray(subWidth) }
                        for (y in 0 until subHeight) {
                            var yOffset = y shl 3
                            if (yOffset > maxYOffset) {
                                yOffset = maxYOffset
                            }
                            for (x in 0 until subWidth) {
                                var xOffset = x shl 3
                                if (xOffset > maxXOffset) {
                                    xOffset = maxXOffset
                                }
                                var offset = yOffset * width + xOffset
                                var yy = 0
                                var sum = 0
                                var max = 0
                                var min = 255
                                // Adds up the block row by row while tracking min and max; the row
                                // offset advances by width after each row.
                                while (yy < 8) {
                                    for (xx in 0 until 8) {
                                        val pixel = luminances[offset + xx].toInt() and 0xFF
                                        sum += pixel
                                        if (pixel < min) {
                                            min = pixel
                                        }
                                        if (pixel > max) {
                                            max = pixel
                                        }
                                    }
                                    // Once the range exceeds 24 the block clearly has contrast, so
                                    // the remaining rows are only summed and min and max are no
                                    // longer updated.
                                    if (max - min > 24) {
                                        while (true) {
                                            yy++
                                            offset += width
                                            if (yy >= 8) {
                                                break
                                            }
                                            for (xx in 0 until 8) {
                                                sum += luminances[offset + xx].toInt() and 0xFF
                                            }
                                        }
                                    }
                                    yy++
                                    offset += width
                                }
                                // The sum covers 64 pixels, so shifting by 6 gives the mean.
                                var average = sum shr 6
                                // A flat block is treated as background at min/2, unless the
                                // weighted neighbour estimate (left counted twice, plus above and
                                // above-left) exceeds min: min 60 with neighbours 90, 80, 70 gives
                                // (180+80+70)/4 = 82.
                                if (max - min <= 24) {
                                    average = min / 2
                                    if (y > 0 && x > 0) {
                                        val above = blackPoints[y - 1]
                                        val aboveValue = above[x]
                                        val current = blackPoints[y]
                                        val left = x - 1
                                        val neighborAverage = (current[left] * 2 + aboveValue + above[left]) / 4
                                        if (min < neighborAverage) {
                                            average = neighborAverage
                                        }
                                    }
                                }
                                blackPoints[y][x] = average
                            }
                        }
                        val grid = BitMatrix(width, height)
                        for (y in 0 until subHeight) {
                            var yOffset = y shl 3
                            if (yOffset > maxYOffset) {
                                yOffset = maxYOffset
                            }
                            // Centers the 5x5 neighbourhood on row top, clamped to [2,
                            // subHeight-3] so top-2 and top+2 stay in range: with 13 rows, y=0
                            // uses 2 and y=12 uses 10.
                            var top = subHeight - 3
                            if (y < 2) {
                                top = 2
                            } else if (y <= top) {
                                top = y
                            }
                            for (x in 0 until subWidth) {
                                var xOffset = x shl 3
                                if (xOffset > maxXOffset) {
                                    xOffset = maxXOffset
                                }
                                var left = subWidth - 3
                                if (x < 2) {
                                    left = 2
                                } else if (x <= left) {
                                    left = x
                                }
                                var sum = 0
                                for (z in -2..2) {
                                    val blackRow = blackPoints[top + z]
                                    sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] +
                                        blackRow[left + 1] + blackRow[left + 2] + sum
                                }
                                // The threshold is the mean of 25 block estimates; pixels at or
                                // below it are set, which differs from the strict comparison in
                                // the small-image path.
                                val average = sum / 25
                                var offset = yOffset * width + xOffset
                                var yy = 0
                                while (yy < 8) {
                                    for (xx in 0 until 8) {
                                        if ((luminances[offset + xx].toInt() and 0xFF) <= average) {
                                            grid.set(xOffset + xx, yOffset + yy)
                                        }
                                    }
                                    yy++
                                    offset += width
                                }
                            }
                        }
                        state.matrix = grid
                    }
                    matrix = state.matrix
                }
                // Caches the result in second; the binarizer also keeps its copy, set above.
                second = matrix
            }
            return second as BitMatrix
        }

    // The structured-append sequence decides which slot of dataArray the text fills
    override fun addResult(result: com.google.zxing.Result?): Int? {
        // Result is the slot written, or null when the result is null, has no sequence metadata or
        // is rejected.
        val index: Int
        if (result != null) {
            val sequence = result.resultMetadata?.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)
            if (sequence != null) {
                val metadata = result.resultMetadata
                for ((key, value) in metadata) {
                    Objects.toString(key)
                    Objects.toString(value)
                }
                val builder = StringBuilder()
                // Pads the sequence to eight binary digits, so 18 becomes "00010010" with upper
                // half 0001 and lower half 0010.
                builder.append(Integer.toBinaryString(sequence as Int))
                while (builder.length < 8) {
                    builder.insert(0, "0")
                }
                // The upper four digits give the position within a set of symbols.
                val position = Integer.parseInt(builder.substring(0, 4), 2)
                // A lower half equal to 2 maps positions onto slots 0 to 2; any other value adds
                // 3: 18 gives slot 1, while sequence 1 ("00000001") gives slot 3.
                index = (if (Integer.parseInt(builder.substring(4), 2) != 2) 3 else 0) + position
                val text = result.text
                // Slot 3 accepts only text that starts with "2/", and slot 4 only text ending in
                // "/1" to "/5"; anything else is not stored.
                if (index == 3 && !text.startsWith("2/")) {
                    return null
                }
                if (index == 4 && !text.endsWith("/1") && !text.endsWith("/2") && !text.endsWith("/3") &&
                    !text.endsWith("/4") && !text.endsWith("/5")
                ) {
                    return null
                }
                // Positions that map past the five slots are dropped rather than written out of
                // bounds.
                if (index !in dataArray.indices) {
                    return null
                }
                dataArray[index] = text
            } else {
                index = -1
            }
        } else {
            index = -1
        }
        return if (index != -1) index else null
    }

    /**
     * Thresholds one image row y into a BitArray, using a histogram of that row and reusing the
     * binarizer's row buffer and buckets.
     */
    @Throws(NotFoundException::class)
    fun blackRow(row: BitArray, y: Int): BitArray {
        var target = row
        val state = first as Binarizer
        val source = state.luminanceSource
        val width = source.width
        // Reuses the caller's array after zeroing its words when it is wide enough; otherwise a
        // new array is returned and the caller must use the return value.
        if (target.size < width) {
            target = BitArray(width)
        } else {
            val length = target.bitArray.size
            for (i in 0 until length) {
                target.bitArray[i] = 0
            }
        }
        if (state.luminances.size < width) {
            state.luminances = ByteArray(width)
        }
        val buckets = state.buckets
        for (i in 0 until 32) {
            buckets[i] = 0
        }
        val luminances = source.getRow(y, state.luminances)
        for (x in 0 until width) {
            buckets[(luminances[x].toInt() and 0xFF) shr 3]++
        }
        val blackPoint = estimateBlackPoint(buckets)
        // Rows under 3 pixels are compared directly; wider rows use the sharpened comparison
        // below, which never sets the first or last pixel.
        if (width < 3) {
            for (x in 0 until width) {
                if ((luminances[x].toInt() and 0xFF) < blackPoint) {
                    target.set(x)
                }
            }
        } else {
            var left = luminances[0].toInt() and 0xFF
            var center = luminances[1].toInt() and 0xFF
            var x = 1
            while (x < width - 1) {
                val next = x + 1
                val right = luminances[next].toInt() and 0xFF
                // Sharpens against both neighbours: left 100, center 50 and right 100 give
                // (200-100-100)/2 = 0, which is below any positive black point, so the pixel is
                // set.
                if (((center shl 2) - left - right) / 2 < blackPoint) {
                    target.set(x)
                }
                left = center
                x = next
                center = right
            }
        }
        return target
    }

    override val type: ReadMode
        get() = first as ReadMode

    /**
     * Built once on first use, then cached in first.
     */
    val installationFile: File
        get() {
            if (first == null) {
                // The second check inside the lock stops two threads from each creating the File.
                synchronized(this) {
                    if (first == null) {
                        val app = second as FirebaseApp
                        // The application context is only handed out while the app is not deleted.
                        val filesDir = app.applicationContext.filesDir
                        val fileName = "PersistedInstallation." + (second as FirebaseApp).persistenceKey + ".json"
                        first = File(filesDir, fileName)
                    }
                }
            }
            return first as File
        }

    /**
     * Looks up a string resource by name in the package cached by the kind 13 constructor.
     */
    fun getResourceString(name: String): String? {
        val packageName = second as String
        val resources = first as Resources
        val identifier = resources.getIdentifier(name, "string", packageName)
        // getIdentifier returns 0 when no such string exists, which this method reports as null.
        if (identifier == 0) {
            return null
        }
        return resources.getString(identifier)
    }

    /**
     * Kind 3 parses a coupon-detail reply and any other kind a notification list; missing required
     * keys raise JSONException from the get calls.
     */
    @Throws(ApiException::class, JSONException::class)
    override fun parseResponse(jsonString: String): ApiResponse? {
        val s = jsonString
        return when (name) {
            3 -> {
                val response = JSONObject(s)
                // An error code other than 0 or 200 records retry and error state in preferences
                // and then throws, so no response object is built.
                if (response.has("error") && response.getInt("error") != 0 && response.getInt("error") != 200) {
                    AppPreferences.checkRetryApi("FanshipCouponDetailApiConfig")
                    AppPreferences.setRetryApi("FanshipCouponDetailApiConfig")
                    AppPreferences.setError(response.getInt("error"))
                    AppPreferences.setErrorMessage(response.getString("message"))
                    throw ApiException("FanshipCouponDetailApiConfig:PerserException")
                }
                val body = response.getJSONObject("body")
                val status = body.getString("status")
                val timestamp = body.getString("timestamp")
                var result: Result? = null
                // The result and error blocks are optional; when absent, the response carries null
                // for them.
                if (body.has("result")) {
                    val uuid = body.getJSONObject("result").getJSONObject("coupon").getString("uuid")
                    result = Result(Coupon2(uuid))
                }
                var error: ErrorData? = null
                if (body.has("error")) {
                    val error2 = body.getJSONObject("error")
                    error = ErrorData(
                        error2.getString("code"),
                        error2.getString("developerMessage"),
                        error2.getString("userMessage")
                    )
                }
                FanshipResponse(status, timestamp, result, error)
            }
            else -> {
                val response = JSONObject(s)
                // Three outcomes: 404 means no notifications and gives an empty array, another
                // non-success code is recorded and then thrown below, and success parses the body.
                val notificationApiResponse: NotificationAPIResponse?
                if (response.has("error") && response.getInt("error") == 404) {
                    notificationApiResponse = NotificationAPIResponse(emptyArray<INTECNotification>())
                } else if (response.has("error") && response.getInt("error") != 0 && response.getInt("error") != 200) {
                    AppPreferences.checkRetryApi("NotificationAPIConfig")
                    AppPreferences.setRetryApi("NotificationAPIConfig")
                    AppPreferences.setError(response.getInt("error"))
                    AppPreferences.setErrorMessage(response.getString("message"))
                    notificationApiResponse = null
                } else {
                    val body1 = response.getJSONObject("body")
                    if (body1.has("notification")) {
                        val notifications = body1.getJSONArray("notification")
                        val notificationList = ArrayList<INTECNotification>()
                        // Iterates indices 0 to length-1; an empty array gives an empty list.
                        val last = notifications.length() - 1
                        for (i in 0..last) {
                            val notification = notifications.getJSONObject(i)
                            notificationList.add(
                                INTECNotification(
                                    notification.getString("title"),
                                    notification.getString("message"),
                                    notification.getString("sscd"),
                                    notification.getString("ssnm"),
                                    notification.getString("infocd"),
                                    notification.getString("updated_at"),
                                    notification.getInt("read_status") == 1,
                                    notification.getString("kbn"),
                                    notification.getString("capgn")
                                )
                            )
                        }
                        notificationApiResponse = NotificationAPIResponse(notificationList.toTypedArray())
                    } else {
                        // A body without a notification key gives a response whose array is null,
                        // which is not the same as the empty array of the 404 case.
                        notificationApiResponse = NotificationAPIResponse(null)
                    }
                }
                if (notificationApiResponse == null) {
                    throw ApiException("NotificationAPI:PerserException")
                }
                notificationApiResponse
            }
        }
    }

    /**
     * Returns the distinct tags of one work spec from the Room database held by kind 0.
     */
    fun queryTags(workSpecId: String?): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        // Binding NULL matches no row, since SQL equality with NULL is never true, so a null id
        // gives an empty list.
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workSpecId)
        }
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            // The finally block closes the cursor and returns the pooled query even when reading
            // fails.
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Kind 3 uses a fixed endpoint; other kinds read the URL that the single-int constructor built
     * into second.
     */
    override val url: String
        get() = when (name) {
            3 -> "https://api.app-service.example/api/v1/getFanshipCouponDetail"
            else -> second as String
        }

    override val params: HashMap<*, *>?
        get() = when (name) {
            3 -> second as HashMap<*, *>?
            else -> null
        }

    // CouponDetailViewModel sets the method and the coupon parameter of kind 3 after construction
    override var method: HttpMethod?
        get() = first as HttpMethod?
        set(value) { first = value }

    /**
     * A map that is not already a HashMap is copied into one, so the HashMap cast in params keeps
     * working.
     */
    var postParams: Map<*, *>?
        get() = second as Map<*, *>?
        set(value) { second = value as? HashMap<*, *> ?: value?.let { HashMap(it) } }

    override val httpMethod: HttpMethod
        get() = first as HttpMethod

    /**
     * Serializes the entry to JSON and replaces the installation file as a whole.
     */
    fun writeInstallation(entry: PersistedInstallationEntry) {
        try {
            val json = JSONObject()
            json.put("Fid", entry.firebaseInstallationId)
            json.put("Status", entry.registrationStatus.ordinal)
            json.put("AuthToken", entry.authToken)
            json.put("RefreshToken", entry.refreshToken)
            json.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs)
            json.put("ExpiresInSecs", entry.expiresInSecs)
            json.put("FisError", entry.fisError)
            val app = second as FirebaseApp
            // The temp file is created in the same directory as the target, so renaming it swaps
            // in the finished file and no reader sees a partly written one.
            val tmpFile = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.filesDir)
            FileOutputStream(tmpFile).use { fileOutputStream ->
                fileOutputStream.write(JSONObjectInstrumentation.toString(json).toByteArray(charset("UTF-8")))
            }
            // A JSONException or IOException ends the call without rethrowing, so a failed write
            // leaves the previous installation file in place.
            if (!tmpFile.renameTo(installationFile)) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
        } catch (e2: IOException) {
        }
    }

    /**
     * Opens count slots at position: [5,6,7,-1,…] with position 1 and count 2 becomes
     * [5,-1,-1,6,7,…]; the last count entries fall off the end.
     */
    fun insertItem(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            ensureSize(end)
            val grown = first as IntArray
            // Does nothing when position lies past the current array; ensureSize(end) makes sure
            // the array is at least end+1 long before the shift.
            System.arraycopy(grown, position, grown, end, grown.size - position - count)
            (first as IntArray).fill(-1, position, end)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Full-span items at or after the insertion point move forward by count, keeping
                // them in step with the shifted array.
                for (i in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[i]!!
                    val itemPosition = item.spanPosition
                    if (itemPosition >= position) {
                        item.spanPosition = itemPosition + count
                    }
                }
            }
        }
    }

    /**
     * Closes the gap of count slots at position and fills the freed tail with -1.
     */
    fun removeItem(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            ensureSize(end)
            val grown = first as IntArray
            // Shifts the entries after end left onto position: removing positions 1 and 2 moves
            // the value at 3 to 1.
            System.arraycopy(grown, end, grown, position, grown.size - position - count)
            val cleared = first as IntArray
            cleared.fill(-1, cleared.size - count, cleared.size)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Walks the list backwards so removeAt does not shift entries that have not been
                // visited yet.
                for (i in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[i]!!
                    val itemPosition = item.spanPosition
                    if (itemPosition >= position) {
                        // Items inside the removed range are dropped; later ones move back by
                        // count, so an item at 4 moves to 2 when positions 1 and 2 are removed.
                        if (itemPosition < end) {
                            (second as ArrayList<*>).removeAt(i)
                        } else {
                            item.spanPosition = itemPosition - count
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 7 prints the bit grid, or an empty string when no black point can be found.
     */
    override fun toString(): String {
        return when (name) {
            7 -> {
                var text = ""
                try {
                    text = binaryMatrix.toString()
                } catch (e: NotFoundException) {
                }
                text
            }
            else -> super.toString()
        }
    }

    /**
     * Reads the whole installation file in 16 KiB chunks and rebuilds the entry from its JSON.
     */
    fun readInstallation(): PersistedInstallationEntry {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        // A missing or malformed file gives an empty object, so the defaults below apply: status
        // index 0 and token times of 0.
        val json: JSONObject = try {
            FileInputStream(installationFile).use { input ->
                while (true) {
                    val read = input.read(buffer, 0, 16384)
                    if (read < 0) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                JSONObject(output.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        val fid = json.optString("Fid", null)
        val statusIndex = json.optInt("Status", 0)
        val authToken: String? = json.optString("AuthToken", null)
        val refreshToken: String? = json.optString("RefreshToken", null)
        val tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs = json.optLong("ExpiresInSecs", 0L)
        val fisError: String? = json.optString("FisError", null)
        // An index outside the statuses throws, as the builder would for a missing status.
        val status = PersistedInstallation.RegistrationStatus.values()[statusIndex]
        return PersistedInstallationEntry.builder().setFirebaseInstallationId(fid).setRegistrationStatus(status)
            .setAuthToken(authToken).setRefreshToken(refreshToken).setExpiresInSecs(expiresInSecs)
            .setTokenCreationEpochInSecs(tokenCreationEpochInSecs).setFisError(fisError).build()
    }

    /**
     * second must hold a CardView; a renamed private field or method makes the reflection calls
     * throw to the caller.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // CardView's delegate (private) keeps the shadow bounds and pads the view by them plus the
        // content padding.
        val cardView = second as CardView
        val delegate = CardView::class.java.getDeclaredField("mCardViewDelegate").apply { isAccessible = true }.get(cardView)!!
        delegate.javaClass.getDeclaredMethod("setShadowPadding", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(delegate, left, top, right, bottom)
    }

    fun stopWork(workSpecId: StartStopToken, reason: Int) {
        // The stop runs on the given executor, not on the caller's thread (WorkManager 2.8.1 takes
        // no stop reason).
        val processor = first as Processor
        (second as TaskExecutor).executeOnTaskThread { processor.stopWork(workSpecId) }
    }

    /**
     * Fails the pending results and task sources that are flagged true, or all of them when force
     * is set, with the given status.
     */
    fun deliverStatus(force: Boolean, status: Status) {
        // Copies each map under its own lock, so the callbacks below run without holding the lock
        // and without clashing with concurrent changes.
        val pending = synchronized(first as Map<*, *>) {
            HashMap<Any?, Any?>(first as Map<Any?, Any?>)
        }
        val tasks = synchronized(second as Map<*, *>) {
            HashMap<Any?, Any?>(second as Map<Any?, Any?>)
        }
        // forceFailureUnlessReady leaves results that have already completed alone.
        for ((key, value) in pending) {
            if (force || value as Boolean) {
                (key as BasePendingResult<*>).forceFailureUnlessReady(status)
            }
        }
        // trySetException has no effect on tasks that have already completed, so delivering twice
        // does not throw.
        for ((key, value) in tasks) {
            if (!force && !(value as Boolean)) {
                continue
            }
            (key as TaskCompletionSource<*>).trySetException(StatusException(status))
        }
    }

    // The position of a StaggeredGridLayoutManager full-span item (recyclerview keeps it package-private)
    private var Any.spanPosition: Int
        get() = javaClass.getDeclaredField("mPosition").apply { isAccessible = true }.getInt(this)
        set(value) = javaClass.getDeclaredField("mPosition").apply { isAccessible = true }.setInt(this, value)

    // ZXing's binarizers keep their row buffer, histogram, cached grid and black-point estimate
    // private: they are reached by name
    private fun zxingField(owner: Class<*>, name: String) =
        owner.getDeclaredField(name).apply { isAccessible = true }

    /**
     * The row buffer is swapped for a larger one whenever the image is wider than the current
     * buffer.
     */
    private var Binarizer.luminances: ByteArray
        get() = zxingField(GlobalHistogramBinarizer::class.java, "luminances").get(this) as ByteArray
        set(value) = zxingField(GlobalHistogramBinarizer::class.java, "luminances").set(this, value)

    /**
     * The 32-bucket histogram is shared by binaryMatrix and blackRow, so both reset it before use.
     */
    private val Binarizer.buckets: IntArray
        get() = zxingField(GlobalHistogramBinarizer::class.java, "buckets").get(this) as IntArray

    /**
     * The grid cached on the binarizer itself, shared by every holder of the same binarizer.
     */
    private var Binarizer.matrix: BitMatrix?
        get() = zxingField(HybridBinarizer::class.java, "matrix").get(this) as BitMatrix?
        set(value) = zxingField(HybridBinarizer::class.java, "matrix").set(this, value)

    /**
     * Calls ZXing's static black-point estimate on a filled histogram.
     */
    @Throws(NotFoundException::class)
    private fun estimateBlackPoint(buckets: IntArray): Int = try {
        GlobalHistogramBinarizer::class.java.getDeclaredMethod("estimateBlackPoint", IntArray::class.java)
            .apply { isAccessible = true }.invoke(null, buckets) as Int
    } catch (e: java.lang.reflect.InvocationTargetException) {
        // Unwraps the reflective wrapper so callers see the NotFoundException that the declared
        // throws names.
        throw e.targetException
    }
}
