/*
 * Binds a coupon detail screen: it fills twelve views from the current coupon of a
 * CouponDetailViewModel and from a cached LiveData id, and starts a background download of the
 * coupon image. setVariable, invalidateAll and onFieldChange only set bits in dirtyFlags and ask
 * for a rebind. executeBindings later takes and clears those bits under a lock and updates just
 * the views the bits cover. Bit 1 marks a change to the cached LiveData, bit 2 a new view model
 * and bit 4 a full invalidation. The image download job is held so the next coupon rebind or
 * unbind can cancel it.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LiveData
import app.api.model.Coupon
import app.api.model.Id
import app.image.BitmapDownloader
import jp.co.lantera.BR
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The view array comes from mapBindings with one slot per bound view, and slot 0 is the root
 * ScrollView. The base class is told of one observed field, the LiveData registered at index 0.
 */
class CouponDetailBindingImpl private constructor(
    view: View,
    os: Array<Any?>,
) : ViewDataBinding(null, view, 1) {
    @JvmField
    var vm: CouponDetailViewModel? = null

    /**
     * Pending change bits, read and written only inside synchronized(this); -1 sets every bit, so
     * a binding counts as pending from construction until invalidateAll replaces it.
     */
    @JvmField
    var dirtyFlags: Long = -1

    /**
     * Coroutine of the latest image download; it is replaced on each coupon rebind and cancelled
     * there and in unbind.
     */
    private var downloadJob: Job? = null

    val thumbnailImage: ImageView = os[1] as ImageView
    val storeNameText: TextView = os[10] as TextView
    val validFromLayout: TextView = os[11] as TextView
    val validFromText: TextView = os[12] as TextView
    val couponNameText: TextView = os[2] as TextView
    val ownerNameText: TextView = os[3] as TextView
    val issuerText: TextView = os[4] as TextView
    val usageCountText: TextView = os[5] as TextView
    val usageLimitText: TextView = os[6] as TextView
    val usageLayout: LinearLayout = os[8] as LinearLayout
    val codeText: TextView = os[7] as TextView
    val expiryText: TextView = os[9] as TextView

    /**
     * Clears the tags the views were located by, then tags the root with this binding and
     * schedules a first full bind.
     */
    init {
        (os[0] as ScrollView).tag = null
        thumbnailImage.tag = null
        storeNameText.tag = null
        validFromLayout.tag = null
        validFromText.tag = null
        couponNameText.tag = null
        ownerNameText.tag = null
        issuerText.tag = null
        usageCountText.tag = null
        usageLimitText.tag = null
        usageLayout.tag = null
        codeText.tag = null
        expiryText.tag = null
        setRootTag(view)
        invalidateAll()
    }

    /**
     * mapBindings fills 13 slots, indices 0 to 12 as cast above; the cast types must match the
     * layout or construction throws.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 13, null, null))

    /**
     * The flags are copied and reset inside the lock, so a change reported while views are being
     * updated sets new bits and triggers another pass rather than being lost.
     */
    override fun executeBindings() {
        var dirty: Long
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0
        }
        val viewModel = vm
        var storeName: String? = null
        var couponCode: String? = null
        var imagePath: String? = null
        var usableEndAt: String? = null
        var shortDescription: String? = null
        var description: String? = null
        var notes: String? = null
        var usableCount: Int? = null
        var type = 0
        var saleText: String? = null
        var cleId: String? = null
        var isTypeTwo = false
        var imageVisibility = 0
        var expiryVisibility = 0
        var instructionsVisibility = 0

        // Mask 7 covers all three causes, and the cached LiveData is re-registered on each of them
        // so the observer follows the current view model. A LiveData-only change (dirty = 1) skips
        // the coupon block below and only rewrites expiryText.
        if (dirty and 7L != 0L) {
            val idLive = viewModel?.apiAccessRepository?.cachedShops
            updateLiveDataRegistration(0, idLive)
            val id = idLive?.value as Id?
            cleId = id?.b_cleID
            if (dirty and 6L != 0L) {
                var coupon: Coupon? = null
                if (viewModel != null) {
                    // The !! means currentCoupon must hold a value whenever a view model is bound
                    // and a bind runs for bits 2 or 4; with no view model every coupon field stays
                    // null and type stays 0.
                    coupon = viewModel.couponRepository.currentCoupon.value!!
                    storeName = viewModel.savedState.get<String>("ssName")
                }
                var saleOption: String? = null
                var saleValue: Int? = null
                if (coupon != null) {
                    couponCode = coupon.couponCode
                    saleOption = coupon.saleoption
                    imagePath = coupon.imagePath
                    usableEndAt = coupon.usableEndAt
                    shortDescription = coupon.shortDescription
                    description = coupon.description
                    notes = coupon.notes
                    usableCount = coupon.usableCount
                    saleValue = coupon.salevalue
                    type = coupon.type
                }
                val isNull = imagePath == null
                val isNullCount = usableCount == null
                // Value and option are joined with no separator, e.g. salevalue 10 and saleoption
                // "%" give "10%".
                saleText = "$saleValue$saleOption"
                isTypeTwo = type == 2
                val isTypeOne = type == 1
                // These ORs record which branch was taken in bits above the three cause bits; of
                // them only 0x20 (type is not 2) is read later, by showSale.
                if (dirty and 6L != 0L) {
                    dirty = dirty or (if (isNull) 4096L else 2048L)
                }
                if (dirty and 6L != 0L) {
                    dirty = dirty or (if (isNullCount) 16L else 8L)
                }
                if (dirty and 6L != 0L) {
                    dirty = dirty or (if (isTypeTwo) 0x40L else 0x20L)
                }
                if (dirty and 6L != 0L) {
                    dirty = dirty or (if (isTypeOne) 256L else 128L)
                }
                // 8 and 0 are View.GONE and View.VISIBLE: type 1 hides usageLayout, a null image
                // path hides the thumbnail, and a null usable count hides usageLimitText.
                instructionsVisibility = if (isTypeOne) 8 else 0
                imageVisibility = if (isNull) 8 else 0
                expiryVisibility = if (isNullCount) 8 else 0
            }
        }
        // The sale value is shown for types 2 and 3
        var showSale = dirty and 0x20L != 0L && type == 3
        var validFromVisibility = 0
        // Type 3 reaches showSale through bit 0x20 and type 2 through isTypeTwo; e.g. type 3 gives
        // showSale true and validFromVisibility 0, while type 1 gives 8 and hides both sale views.
        if (dirty and 6L != 0L) {
            if (isTypeTwo) {
                showSale = true
            }
            if (dirty and 6L != 0L) {
                dirty = if (showSale) {
                    dirty or 1024L
                } else {
                    dirty or 512L
                }
            }
            validFromVisibility = if (!showSale) {
                8
            } else {
                0
            }
        }
        if (dirty and 6L != 0L) {
            thumbnailImage.visibility = imageVisibility
            // The previous download is cancelled before a new one is launched, so only the job for
            // the latest image path is tracked; a null or empty path leaves downloadJob null.
            downloadJob?.cancel()
            downloadJob = null
            if (!imagePath.isNullOrEmpty()) {
                val url: String = imagePath
                // The scope is created on the spot on Dispatchers.IO and is not tied to the view,
                // so this binding's downloadJob is the only handle for cancelling it.
                downloadJob = CoroutineScope(Dispatchers.IO).launch { BitmapDownloader.download(url, thumbnailImage) }
            }
            TextViewBindingAdapter.setText(storeNameText, notes)
            validFromLayout.visibility = validFromVisibility
            TextViewBindingAdapter.setText(validFromText, saleText)
            validFromText.visibility = validFromVisibility
            TextViewBindingAdapter.setText(couponNameText, storeName)
            TextViewBindingAdapter.setText(ownerNameText, couponCode)
            TextViewBindingAdapter.setText(issuerText, shortDescription)
            TextViewBindingAdapter.setText(usageCountText, description)
            // -1 and 0 select fixed messages; any other count is placed before a fixed suffix,
            // e.g. 3 gives "3 回使える".
            val usageLimitString = when {
                usableCount == -1 -> "何回でも使える"
                usableCount == 0 -> "利用上限に達しました"
                else -> "$usableCount 回使える"
            }
            usageLimitText.setText(usageLimitString)
            usageLimitText.visibility = expiryVisibility
            TextViewBindingAdapter.setText(codeText, usableEndAt)
            usageLayout.visibility = instructionsVisibility
        }
        // expiryText depends only on the cached id, so it also updates when bit 1 alone is set.
        if (dirty and 7L != 0L) {
            TextViewBindingAdapter.setText(expiryText, cleId)
        }
    }

    /**
     * Cancels the pending download before the base class releases its observers.
     */
    override fun unbind() {
        downloadJob?.cancel()
        downloadJob = null
        super.unbind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Sets bit 4 alone, replacing any other bits; every mask in executeBindings includes 4, so all
     * views are rewritten on the next pass.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * Index 0 is the cached LiveData registered in executeBindings; flags 0 counts as a change and
     * sets bit 1, and returning true lets the base class request a rebind. Any other index is
     * ignored.
     */
    override fun onFieldChange(index: Int, obj: Any?, flags: Int): Boolean {
        if (index == 0) {
            val liveData = obj as LiveData<*>?
            val changed = flags == 0
            if (changed) {
                synchronized(this) { dirtyFlags = dirtyFlags or 1L }
            }
            return changed
        }
        return false
    }

    /**
     * Accepts only the viewModel variable and sets bit 2 so the coupon views are recomputed; other
     * ids return false so the caller knows the variable was not handled.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (BR.viewModel != variableId) {
            return false
        }
        vm = variable as CouponDetailViewModel?
        synchronized(this) { dirtyFlags = dirtyFlags or 2L }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
        return true
    }

    companion object {
        const val DEFAULT_FLAGS = 0

        /**
         * Inflates fragment_detail_coupon through DataBindingUtil, which returns the binding
         * created for that layout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): CouponDetailBindingImpl =
            DataBindingUtil.inflate(inflater, R.layout.fragment_detail_coupon, root, attachToRoot)
    }
}
