/*
 * Binds a home screen to a HomeViewModel: seven LiveData sources (banner, sorted list, badge,
 * countdown flag, remaining time, fuel state and detail) drive the visibility and text of views
 * passed to HomeBinding or held here. Each source has a registration index 0 to 6, and a change to
 * it sets bit 1 << index in dirtyFlags; a new view model sets 128 and invalidateAll sets 256.
 * executeBindings snapshots and clears the bits, re-reads only the sources whose masks match, then
 * writes only the views those masks cover. The fuel state's status code decides most visibility,
 * and the sorted list is read only when that status is 3.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LiveData
import app.api.model.BestMyss
import app.api.model.RennoRia
import jp.co.lantera.BR
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.HomeViewModel

/**
 * The view array has 21 slots; slots 3 to 6 and 20 go to the HomeBinding constructor, and the rest
 * are kept here or only type-checked.
 */
class HomeBindingImpl private constructor(
    view: View,
    os: Array<Any?>,
) : HomeBinding(null, view, os[4] as TextView, os[5] as TextView, os[3] as ConstraintLayout, os[6] as LinearLayout, os[20] as FrameLayout) {
    /**
     * Change bits, touched only under synchronized(this); -1 marks everything pending until
     * invalidateAll replaces it.
     */
    @JvmField
    var dirtyFlags: Long = -1

    val divider: View
    val titleText: TextView
    val usageLayout: LinearLayout
    val statusLayout: LinearLayout
    val expiryLayout: LinearLayout
    val detailLayout: LinearLayout
    val iconImage: ImageView
    val footerLayout: LinearLayout
    val codeText: TextView

    init {
        // Views of the layout that are not bound here
        os[14] as FrameLayout
        os[15] as LinearLayout
        os[16] as TextView
        os[17] as ImageView
        os[18] as TextView
        os[19] as LinearLayout
        // Each view from here on is cast from its slot and has its locating tag cleared; the casts
        // fail at construction if the layout's view types change.
        divider = os[1] as View
        (os[0] as LinearLayout).tag = null
        titleView.tag = null
        subtitleView.tag = null
        constraintLayout.tag = null
        linearLayout.tag = null
        divider.tag = null
        titleText = os[10] as TextView
        titleText.tag = null
        usageLayout = os[11] as LinearLayout
        usageLayout.tag = null
        statusLayout = os[12] as LinearLayout
        statusLayout.tag = null
        expiryLayout = os[13] as LinearLayout
        expiryLayout.tag = null
        detailLayout = os[2] as LinearLayout
        detailLayout.tag = null
        iconImage = os[7] as ImageView
        iconImage.tag = null
        footerLayout = os[8] as LinearLayout
        footerLayout.tag = null
        codeText = os[9] as TextView
        codeText.tag = null
        // Tags the root with this binding and schedules the first full bind with bit 256.
        setRootTag(view)
        invalidateAll()
    }

    /**
     * viewIdToIndex places the views found by id, which carry no binding tags, into slots 14 to
     * 20.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 21, null, viewIdToIndex))

    /**
     * Bits are taken and reset under the lock, so changes arriving during the pass are kept for
     * the next one. Every source mask below also includes 0x80 and 0x100, so a new view model or
     * invalidateAll re-reads all sources.
     */
    override fun executeBindings() {
        var dirty: Long
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0
        }
        var bannerVis = 0
        var constraintVis = 0
        var subtitleVis = 0
        var detailVis = 0
        var expiryTime: Long? = null
        var fuelStatus = 0
        var isReady = false
        var isMission = false
        var isExpired = false
        var usageVis = 0
        var expiryLabel: String? = null
        var discountAmount: String? = null
        var pan: String? = null
        var panVisibility = 0
        var titleVisibility = 0

        val viewModel = this.viewModel
        // 0x1FF is the union of all nine cause bits.
        if (dirty and 0x1FFL != 0L) {
            if (dirty and 0x181L != 0L) {
                val bannerLive = viewModel?.banner
                updateLiveDataRegistration(0, bannerLive)
                // safeUnbox turns a null Boolean into false, so a source with no value hides its
                // view (8 is View.GONE, 0 is View.VISIBLE).
                val bannerVisible = ViewDataBinding.safeUnbox(bannerLive?.value as Boolean?)
                if (dirty and 0x181L != 0L) {
                    dirty = dirty or (if (bannerVisible) 262144L else 131072L)
                }
                bannerVis = if (!bannerVisible) 8 else 0
            }
            if (dirty and 0x184L != 0L) {
                val badgeLive = viewModel?.badge
                updateLiveDataRegistration(2, badgeLive)
                val badgeVisible = ViewDataBinding.safeUnbox(badgeLive?.value as Boolean?)
                if (dirty and 0x184L != 0L) {
                    dirty = dirty or (if (badgeVisible) 274877906944L else 137438953472L)
                }
                constraintVis = if (!badgeVisible) 8 else 0
            }
            if (dirty and 0x188L != 0L) {
                val subtitleLive = viewModel?.showCountDown
                updateLiveDataRegistration(3, subtitleLive)
                val subtitleVisible = ViewDataBinding.safeUnbox(subtitleLive?.value as Boolean?)
                if (dirty and 0x188L != 0L) {
                    dirty = dirty or (if (subtitleVisible) 16384L else 8192L)
                }
                subtitleVis = if (!subtitleVisible) 8 else 0
            }
            // The remaining time is only stored here; its text is built in the 0x190 block near
            // the end.
            if (dirty and 0x190L != 0L) {
                val expiryLive = viewModel?.couponRemainingTime
                updateLiveDataRegistration(4, expiryLive)
                expiryTime = expiryLive?.value as Long?
            }
            // 0x1A2 adds bit 2 to the fuel bits: a sorted list change re-reads the fuel state too,
            // because whether the list is used depends on the fuel status.
            if (dirty and 0x1A2L != 0L) {
                val rennoRiaLive = viewModel?.apiAccessRepository?.fuelState
                updateLiveDataRegistration(5, rennoRiaLive)
                val fuelRef = rennoRiaLive?.value as RennoRia?
                fuelStatus = ViewDataBinding.safeUnbox(fuelRef?.qrPayState)
                if (dirty and 0x1A0L != 0L) {
                    isReady = fuelStatus == 1
                    val isCoupon = fuelStatus == 0
                    isMission = fuelStatus == 2
                    if (dirty and 0x1A0L != 0L) {
                        dirty = dirty or (if (isReady) 16777216L else 8388608L)
                    }
                    if (dirty and 0x1A0L != 0L) {
                        dirty = dirty or (if (isCoupon) 4294967296L else 2147483648L)
                    }
                    if (dirty and 0x1A0L != 0L) {
                        dirty = dirty or (if (isMission) 1024L else 512L)
                    }
                    // Status 0 shows usageLayout; status 2 picks the first codeText label and any
                    // other status the second.
                    usageVis = if (isCoupon) 0 else 8
                    expiryLabel = if (isMission) "クレジットカード" else "ハウスペイ"
                }
                isExpired = fuelStatus == 3
                // An expired status sets bits 0x4000000 and 0x400000, which enable both branches
                // of the sorted list block below; any other status sets different bits, so the
                // list is neither registered nor read.
                if (dirty and 0x1A2L != 0L) {
                    if (isExpired) {
                        dirty = dirty or 0x4400000L
                    } else {
                        dirty = dirty or 0x2200000L
                    }
                }
                if (dirty and 0x1A0L != 0L) {
                    var fuelType = 0
                    var discount = 0
                    pan = null
                    if (fuelRef != null) {
                        fuelType = fuelRef.type
                        discount = fuelRef.discount
                        pan = fuelRef.pan
                    }
                    val isSpot = fuelType == 1
                    // The discount is shown without its sign, e.g. -50 becomes "50".
                    discount = Math.abs(discount)
                    val hasPan = pan != null
                    if (dirty and 0x1A0L != 0L) {
                        dirty = dirty or (if (isSpot) 4096L else 2048L)
                    }
                    if (dirty and 0x1A0L != 0L) {
                        dirty = dirty or (if (hasPan) 65536L else 32768L)
                    }
                    // Type 1 shows divider and iconImage; a null pan hides titleText.
                    titleVisibility = if (isSpot) 0 else 8
                    discountAmount = discount.toString()
                    panVisibility = if (hasPan) 0 else 8
                }
            }
            if (dirty and 0x1C0L != 0L) {
                val detailLive = viewModel?.detail
                updateLiveDataRegistration(6, detailLive)
                val detailVisible = ViewDataBinding.safeUnbox(detailLive?.value as Boolean?)
                if (dirty and 0x1C0L != 0L) {
                    dirty = dirty or (if (detailVisible) 268435456L else 134217728L)
                }
                detailVis = if (detailVisible) 0 else 8
            }
        }
        var activeVis = 0
        var inactiveVis = 0
        var showFooter = true
        // Reads d_flag from the sorted list: d_flag 1 makes activeVis visible and inactiveVis
        // hidden, any other value does the reverse, and a null list or flag unboxes to 0.
        if (dirty and 0x4400000L != 0L) {
            val bestMyssLive = viewModel?.apiAccessRepository?.sortedList
            updateLiveDataRegistration(1, bestMyssLive)
            val bestMyss = bestMyssLive?.value as BestMyss?
            val dFlagInt = ViewDataBinding.safeUnbox(bestMyss?.d_flag)
            if (dirty and 0x4000000L != 0L) {
                val isActive = dFlagInt == 1
                if (dirty and 0x4000000L != 0L) {
                    dirty = dirty or (if (isActive) 17179869184L else 8589934592L)
                }
                activeVis = if (isActive) 0 else 8
            }
            if (dirty and 0x400000L != 0L) {
                val notActive = dFlagInt != 1
                if (dirty and 0x400000L != 0L) {
                    dirty = dirty or (if (notActive) 1073741824L else 536870912L)
                }
                inactiveVis = if (notActive) 0 else 8
            }
        }
        var readyOrMission = false
        if (dirty and 0x1A0L != 0L) {
            // Status 1 or 2 sets readyOrMission; otherwise bit 0x800000000 is set, which
            // isFuelReady tests below.
            readyOrMission = isMission
            if (isReady) {
                readyOrMission = true
            }
            if (dirty and 0x1A0L != 0L) {
                dirty = if (readyOrMission) {
                    dirty or 68719476736L
                } else {
                    dirty or 34359738368L
                }
            }
        }
        var statusContainerVis = 0
        // Both status views depend on expiry: e.g. status 3 with d_flag 1 shows statusLayout and
        // hides expiryLayout, status 3 with d_flag 0 does the opposite, and any other status hides
        // both.
        if (dirty and 0x1A2L != 0L) {
            if (!isExpired) {
                inactiveVis = 8
            }
            statusContainerVis = if (!isExpired) 8 else activeVis
        } else {
            inactiveVis = 0
        }
        // True only when the not-ready branch set bit 0x800000000 and the status is 9, so status 9
        // gives footerVis 0 while status 0 or 3 gives 8.
        val isFuelReady = dirty and 0x800000000L != 0L && fuelStatus == 9
        var footerVis = 0
        if (dirty and 0x1A0L != 0L) {
            // The footer shows for status 1, 2 or 9
            if (!readyOrMission) {
                showFooter = isFuelReady
            }
            if (dirty and 0x1A0L != 0L) {
                dirty = if (showFooter) {
                    dirty or 1048576L
                } else {
                    dirty or 524288L
                }
            }
            footerVis = if (showFooter) {
                0
            } else {
                8
            }
        }
        // View writes are grouped by mask, so each view changes only when one of its sources, the
        // view model or invalidateAll is dirty.
        if (dirty and 0x1A0L != 0L) {
            TextViewBindingAdapter.setText(titleView, discountAmount)
            divider.visibility = titleVisibility
            titleText.visibility = panVisibility
            TextViewBindingAdapter.setText(titleText, pan)
            usageLayout.visibility = usageVis
            iconImage.visibility = titleVisibility
            footerLayout.visibility = footerVis
            TextViewBindingAdapter.setText(codeText, expiryLabel)
        }
        if (dirty and 0x188L != 0L) {
            subtitleView.visibility = subtitleVis
        }
        if (dirty and 0x190L != 0L) {
            // Milliseconds are split into hours modulo 24, minutes and seconds, e.g. 3723000 gives
            // 1時間2分3秒, and 90000000 (25 hours) shows 1 hour; a null time shows dashes instead.
            if (expiryTime != null) {
                val expiryLong = expiryTime
                val detailText = "有効期限：" + (expiryLong / 3600000 % 24) + "時間" +
                    (expiryLong / 60000 % 60) + "分" + (expiryLong / 1000 % 60) + "秒"
                subtitleView.text = detailText
            } else {
                subtitleView.text = "有効期限：--時間--分--秒"
            }
        }
        if (dirty and 0x184L != 0L) {
            constraintLayout.visibility = constraintVis
        }
        if (dirty and 0x181L != 0L) {
            linearLayout.visibility = bannerVis
        }
        // statusLayout and expiryLayout take the values fixed in the expiry step above.
        if (dirty and 0x1A2L != 0L) {
            statusLayout.visibility = statusContainerVis
            expiryLayout.visibility = inactiveVis
        }
        if (dirty and 0x1C0L != 0L) {
            detailLayout.visibility = detailVis
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Sets bit 256 alone, which every mask in executeBindings contains, so the next pass re-reads
     * all sources and writes all views.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 256L
        }
        requestRebind()
    }

    /**
     * Each registration index maps to its own bit, 1 << index; flags 0 counts as a change, and
     * returning true lets the base class request a rebind. Unknown indices return false.
     */
    override fun onFieldChange(index: Int, obj: Any?, flags: Int): Boolean {
        when (index) {
            0 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 1L }
                }
                return changed
            }
            1 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 2L }
                }
                return changed
            }
            2 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 4L }
                }
                return changed
            }
            3 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 8L }
                }
                return changed
            }
            4 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 16L }
                }
                return changed
            }
            5 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 32L }
                }
                return changed
            }
            6 -> {
                val liveData = obj as LiveData<*>?
                val changed = flags == 0
                if (changed) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 64L }
                }
                return changed
            }
            else -> return false
        }
    }

    /**
     * Stores the view model in the HomeBinding field and sets bit 128, so every source is
     * re-registered against it on the next pass.
     */
    override fun setViewModel(viewModel: HomeViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 128L
        }
        notifyPropertyChanged(9)
        requestRebind()
    }

    /**
     * Only the viewModel variable is handled; other ids return false.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (BR.viewModel != variableId) {
            return false
        }
        setViewModel(variable as HomeViewModel?)
        return true
    }

    companion object {
        @JvmField
        val viewIdToIndex: SparseIntArray = SparseIntArray().apply {
            put(R.id.fuel_content_layout, 14)
            put(R.id.badge_layout, 15)
            put(R.id.fuel_detail_layout, 16)
            put(R.id.refresh_button, 17)
            put(R.id.footer_container, 18)
            put(R.id.footer_container_inner, 19)
            put(R.id.status_image, 20)
        }
    }
}
