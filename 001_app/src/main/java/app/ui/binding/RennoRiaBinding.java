/*
 * Binds the fuel coupon layout to a RennoRiaViewModel, turning five of its LiveData values into
 * view visibilities and two texts. setVariable stores the view model and sets its dirty bit, and
 * onFieldChange sets the bit of whichever LiveData changed. executeBindings takes and clears those
 * bits, re-reads and re-registers only the affected LiveData, and applies the results to the
 * views. The bits live in mDirtyFlags, guarded by synchronized(this). Each pass ends by running
 * the pending bindings of the five included layout bindings, so the whole tree settles together.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.api.model.RennoRia;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel;

public final class RennoRiaBinding extends RennoRiaBaseBinding {

    /**
     * Twenty-four slots for mapBindings; the static block says which included layouts and which
     * id-only views fill which slot.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(24);
    public static final SparseIntArray sViewsWithIds;
    /**
     * Outside the constructor this is read and written only inside synchronized(this); the meaning
     * of each bit is spelled out in executeBindings.
     */
    public long mDirtyFlags;
    /**
     * Shown for any coupon status other than 2 and 3.
     */
    public final CardView mboundView1;
    /**
     * Receives the coupon's status text.
     */
    public final TextView mboundView101;
    /**
     * Shown only for coupon status 3.
     */
    public final CardView mboundView102;
    /**
     * Container of the four sspay includes, shown only while the view model's sspay flag is true.
     */
    public final LinearLayout mboundView11;
    public final RennoRiaSspayNotSetBinding mboundView111;
    public final RennoRiaSspayThaCardBinding mboundView112;
    public final RennoRiaSspayCreditBinding mboundView113;
    public final RennoRiaSspayDpayBinding mboundView114;
    /**
     * Shown only while the view model's info flag is true.
     */
    public final LinearLayout mboundView5;
    /**
     * Shown only for coupon status 2.
     */
    public final CardView mboundView12;

    static {
        // Slot 12 is the parent of the view_fuel_coupon include, whose binding lands in slot 14
        // and is passed to the base constructor as the RennoRiaItemBindingImpl argument.
        sIncludes.setIncludes(12, new String[] {
            "view_fuel_coupon"
        }, new int[] {
            14
        }, new int[] {
            R.layout.view_fuel_coupon
        });
        // Slot 13, the container kept as mboundView11, holds four includes whose bindings land in
        // slots 15 to 18, in the same order as the layout names.
        sIncludes.setIncludes(13, new String[] {
            "item_fuel_coupon_sspay_not_set", "item_fuel_coupon_sspay_tha_card", "item_fuel_coupon_sspay_credit", "item_fuel_coupon_sspay_dpay"
        }, new int[] {
            15, 16, 17, 18
        }, new int[] {
            R.layout.item_fuel_coupon_sspay_not_set, R.layout.item_fuel_coupon_sspay_tha_card, R.layout.item_fuel_coupon_sspay_credit, R.layout.item_fuel_coupon_sspay_dpay
        });
        // Views that have an id but no binding expression get slots 19 to 23. Of these, the
        // constructor reads only slot 19.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.use_button, 19);
        sViewsWithIds.put(R.id.fuel_coupon_code, 20);
        sViewsWithIds.put(R.id.fuel_coupon_detail, 21);
        sViewsWithIds.put(R.id.fuel_coupon_qr, 22);
        sViewsWithIds.put(R.id.fuel_coupon_timer, 23);
    }

    public static RennoRiaBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_fuel_coupon, root, attachToRoot);
    }

    public RennoRiaBinding(View view)
    {
        // mapBindings walks the view tree once and fills a 24-entry array with the views and
        // included bindings it finds; the private constructor then casts them by slot.
        this(view, mapBindings(null, view, 24, sIncludes, sViewsWithIds));
    }

    private RennoRiaBinding(View view, Object aobj[])
    {
        // The base receives the views at slots 6, 8, 7, 3, 4, 2 and 19 and the include at 14. A
        // slot holding a different view type than its cast fails with ClassCastException.
        super(null, view, (CardView)aobj[6], (LinearLayout)aobj[8], (TextView)aobj[7], (CardView)aobj[3], (TextView)aobj[4], (ImageView)aobj[2], (LinearLayout)aobj[19], (RennoRiaItemBindingImpl)aobj[14]);
        // Setting -1 turns on every bit, but invalidateAll at the end replaces it with 0x80 before
        // any bind runs.
        mDirtyFlags = -1L;
        // Each located view's tag is cleared, so it no longer carries the layout's binding marker.
        cardView.setTag(null);
        summaryLayout.setTag(null);
        titleText.setTag(null);
        detailCardView.setTag(null);
        detailText.setTag(null);
        ((ConstraintLayout)aobj[0]).setTag(null);
        mboundView1 = (CardView)aobj[1];
        mboundView1.setTag(null);
        mboundView101 = (TextView)aobj[10];
        mboundView101.setTag(null);
        mboundView102 = (CardView)aobj[11];
        mboundView102.setTag(null);
        ((LinearLayout)aobj[12]).setTag(null);
        mboundView11 = (LinearLayout)aobj[13];
        mboundView11.setTag(null);
        mboundView111 = (RennoRiaSspayNotSetBinding)aobj[15];
        // Each include is marked as contained in this binding, so its rebind requests are routed
        // through this one.
        setContainedBinding(mboundView111);
        mboundView112 = (RennoRiaSspayThaCardBinding)aobj[16];
        setContainedBinding(mboundView112);
        mboundView113 = (RennoRiaSspayCreditBinding)aobj[17];
        setContainedBinding(mboundView113);
        mboundView114 = (RennoRiaSspayDpayBinding)aobj[18];
        setContainedBinding(mboundView114);
        mboundView5 = (LinearLayout)aobj[5];
        mboundView5.setTag(null);
        mboundView12 = (CardView)aobj[9];
        mboundView12.setTag(null);
        detailIcon.setTag(null);
        setContainedBinding(this.cardTheme);
        // Stores this binding on the root view so DataBindingUtil can find it from the view later.
        setRootTag(view);
        // Sets the 0x80 bit, which every mask in executeBindings includes, so the first pass
        // computes and applies every value.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted; any other id returns false and leaves the flags alone.
        // The 0x40 bit it sets is in every executeBindings mask, so a new view model causes each
        // LiveData to be fetched from it again and each observer to be moved over.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (RennoRiaViewModel) variable;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings()
    {
        long l;
        // The flags are read and zeroed in one locked step, so a LiveData change that arrives
        // mid-pass sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            l = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RennoRiaViewModel viewModel = this.viewModel;
        // 8 is View.GONE. The visibilities below use 0 for VISIBLE, 4 for INVISIBLE and 8 for
        // GONE.
        int gone = 8;
        Boolean noValue = null;
        MutableLiveData detailMessageLive = null;
        int status;
        String statusText;
        int paymentType;
        int statusIsNotTwo;
        int paymentTypeIsOne;
        int statusThreeVisibility;
        int paymentTypeTwoVisibility;
        int messageIsNull;
        boolean cardVisible;
        boolean cardHidden;
        int cardVisibility;
        int detailCardVisibility;
        int sspayVisibility;
        int paymentTypeZeroVisibility;
        int statusTwoVisibility;
        int infoVisibility;
        int paymentTypeThreeVisibility;
        String detailMessage;
        // 0xfe covers bits 1 to 7, every source except the cardTheme bit 0. When only bit 0 is
        // set, nothing here is recomputed and the pass just flushes the included bindings.
        if ((0xfeL & l) != 0L) {
            // Bits: 0x02 sspayVisible, 0x04 coupon status, 0x08 infoVisible, 0x10 detailMessage,
            // 0x20 cardVisible, 0x40 viewModel, 0x80 invalidateAll. Each mask pairs its source
            // with 0xc0, while 0xf0 adds both detailMessage and cardVisible and 0xe0 adds only
            // cardVisible.
            long sspayDirty = l & 0xc2L;
            if (sspayDirty != 0L) {
                MutableLiveData sspayVisibleLive;
                if (viewModel != null) {
                    sspayVisibleLive = viewModel.getSspayVisible();
                } else {
                    sspayVisibleLive = null;
                }
                // Points the slot-1 observer at the current LiveData, so a later value change
                // arrives as onFieldChange with local id 1.
                updateLiveDataRegistration(1, sspayVisibleLive);
                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // value hides the sspay container.
                boolean showSspay = safeUnbox(sspayVisibleLive != null ? (Boolean) sspayVisibleLive.getValue() : null);
                if (sspayDirty != 0L) {
                    // Bits above 0x80 are ORed into the local copy to record which branch was
                    // taken. Later steps read 0x400, 0x8000, 0x80000000 and 0x4000000000.
                    l |= showSspay ? 8589934592L : 4294967296L;
                }
                if (!showSspay) {
                    sspayVisibility = 8;
                } else {
                    sspayVisibility = 0;
                }
            } else {
                sspayVisibility = 0;
            }
            long couponDirty = l & 0xc4L;
            if (couponDirty != 0L) {
                MutableLiveData statusLive;
                if (viewModel != null) {
                    statusLive = viewModel.getCouponData().getStatusLive();
                } else {
                    statusLive = null;
                }
                updateLiveDataRegistration(2, statusLive);
                RennoRia rennoria;
                if (statusLive != null) {
                    rennoria = (RennoRia) statusLive.getValue();
                } else {
                    rennoria = null;
                }
                Integer paymentTypeValue;
                // With no coupon value, paymentType unboxes to 0, status is 0 and statusText is
                // null. The not-set sspay item and the status card then show, and the status text
                // is cleared.
                if (rennoria != null) {
                    paymentTypeValue = rennoria.getPaymentType();
                    status = rennoria.getStatus();
                    statusText = rennoria.getStatusText();
                } else {
                    statusText = null;
                    paymentTypeValue = null;
                    status = 0;
                }
                paymentType = safeUnbox(paymentTypeValue);
                int statusIsThree;
                if (status == 3) {
                    statusIsThree = 1;
                } else {
                    statusIsThree = 0;
                }
                int statusIsTwo;
                if (status == 2) {
                    statusIsTwo = 1;
                } else {
                    statusIsTwo = 0;
                }
                if (status != 2) {
                    statusIsNotTwo = 1;
                } else {
                    statusIsNotTwo = 0;
                }
                if (couponDirty != 0L) {
                    l |= statusIsThree != 0 ? 8388608L : 4194304L;
                }
                if ((l & 0xc4L) != 0L) {
                    l |= statusIsTwo != 0 ? 524288L : 262144L;
                }
                if ((l & 0xc4L) != 0L) {
                    // Bit 0x80000000 marks a status other than 2; the status-card step after this
                    // block combines it with status != 3.
                    if (statusIsNotTwo != 0) {
                        l |= 0x80000000L;
                    } else {
                        l |= 0x40000000L;
                    }
                }
                if (paymentType == 1) {
                    paymentTypeIsOne = 1;
                } else {
                    paymentTypeIsOne = 0;
                }
                int paymentTypeIsThree;
                if (paymentType == 3) {
                    paymentTypeIsThree = 1;
                } else {
                    paymentTypeIsThree = 0;
                }
                int paymentTypeIsZero;
                if (paymentType == 0) {
                    paymentTypeIsZero = 1;
                } else {
                    paymentTypeIsZero = 0;
                }
                int paymentTypeIsTwo;
                if (paymentType == 2) {
                    paymentTypeIsTwo = 1;
                } else {
                    paymentTypeIsTwo = 0;
                }
                // Status 3 shows mboundView102 and status 2 shows mboundView12; every other status
                // hides both.
                statusThreeVisibility = statusIsThree != 0 ? 0 : 8;
                statusTwoVisibility = statusIsTwo != 0 ? 0 : 8;
                if ((l & 0xc4L) != 0L) {
                    // Bit 0x400 marks a payment type other than 1; the step after this block
                    // checks it together with paymentType == 9.
                    if (paymentTypeIsOne != 0) {
                        l |= 0x800L;
                    } else {
                        l |= 0x400L;
                    }
                }
                if ((l & 0xc4L) != 0L) {
                    l |= paymentTypeIsThree != 0 ? 2199023255552L : 1099511627776L;
                }
                if ((l & 0xc4L) != 0L) {
                    l |= paymentTypeIsZero != 0 ? 34359738368L : 17179869184L;
                }
                if ((l & 0xc4L) != 0L) {
                    l |= paymentTypeIsTwo != 0 ? 8192L : 4096L;
                }
                // Payment types 0, 2 and 3 each show one include directly here; type 1 is handled
                // later through paymentTypeIsOne, together with 9.
                paymentTypeThreeVisibility = paymentTypeIsThree != 0 ? 0 : 8;
                paymentTypeZeroVisibility = paymentTypeIsZero != 0 ? 0 : 8;
                paymentTypeTwoVisibility = paymentTypeIsTwo != 0 ? 0 : 8;
            } else {
                // These defaults are never applied to a view, because every value from this block
                // is pushed only under the 0xc4 mask.
                statusText = null;
                paymentTypeIsOne = 0;
                paymentTypeTwoVisibility = 0;
                paymentType = 0;
                status = 0;
                statusThreeVisibility = 0;
                statusTwoVisibility = 0;
                statusIsNotTwo = 0;
                paymentTypeThreeVisibility = 0;
                paymentTypeZeroVisibility = 0;
            }
            long infoDirty = l & 0xc8L;
            if (infoDirty != 0L) {
                MutableLiveData infoVisibleLive;
                if (viewModel != null) {
                    infoVisibleLive = viewModel.getInfoVisible();
                } else {
                    infoVisibleLive = null;
                }
                updateLiveDataRegistration(3, infoVisibleLive);
                boolean showInfo = safeUnbox(infoVisibleLive != null ? (Boolean) infoVisibleLive.getValue() : null);
                if (infoDirty != 0L) {
                    l |= showInfo ? 512L : 256L;
                }
                // A null or false info flag hides mboundView5 as GONE; true shows it.
                if (!showInfo) {
                    infoVisibility = 8;
                } else {
                    infoVisibility = 0;
                }
            } else {
                infoVisibility = 0;
            }
            // 0xd0 is part of 0xf0 too, so the message feeds both detailCardView here and the
            // title and summary further down.
            long messageDirty = l & 0xd0L;
            if (messageDirty != 0L) {
                if (viewModel != null) {
                    detailMessageLive = viewModel.getDetailMessage();
                } else {
                    detailMessageLive = null;
                }
                updateLiveDataRegistration(4, detailMessageLive);
                if (detailMessageLive != null) {
                    detailMessage = (String) detailMessageLive.getValue();
                } else {
                    detailMessage = null;
                }
                if (detailMessage == null) {
                    messageIsNull = 1;
                } else {
                    messageIsNull = 0;
                }
                if (messageDirty != 0L) {
                    if (messageIsNull != 0) {
                        l |= 0x20000L;
                    } else {
                        l |= 0x10000L;
                    }
                }
                // Only a null message hides detailCardView; an empty string still shows it.
                detailCardVisibility = messageIsNull != 0 ? 8 : 0;
            } else {
                detailMessageLive = null;
                detailMessage = null;
                detailCardVisibility = 0;
                messageIsNull = 0;
            }
            // The mask includes the detailMessage bit, so cardVisible is re-read and re-registered
            // whenever the message changes as well, since the title and summary depend on both.
            if ((l & 0xf0L) != 0L) {
                MutableLiveData cardVisibleLive;
                if (viewModel != null) {
                    cardVisibleLive = viewModel.getCardVisible();
                } else {
                    cardVisibleLive = null;
                }
                updateLiveDataRegistration(5, cardVisibleLive);
                // noValue is a null Boolean, so with no LiveData the card counts as hidden.
                cardVisible = safeUnbox(cardVisibleLive != null ? (Boolean) cardVisibleLive.getValue() : noValue);
                if ((l & 0xe0L) != 0L) {
                    l |= cardVisible ? 137438953472L : 68719476736L;
                }
                if ((l & 0xf0L) != 0L) {
                    if (cardVisible) {
                        l |= 0x8000000000L;
                    } else {
                        l |= 0x4000000000L;
                    }
                }
                cardHidden = !cardVisible;
                // Bits 0x8000 and 0x4000000000 both mark a hidden card; the step after this block
                // uses them to decide whether the message is needed for the title and summary.
                if ((l & 0xf0L) != 0L) {
                    if (!cardVisible) {
                        l |= 0x8000L;
                    } else {
                        l |= 0x4000L;
                    }
                }
                if ((l & 0xe0L) != 0L) {
                    // cardView is visible exactly when cardVisible is true.
                    cardVisibility = cardVisible ? 0 : 8;
                } else {
                    cardVisibility = 0;
                }
            } else {
                cardVisible = false;
                cardHidden = false;
                cardVisibility = 0;
            }
        } else {
            statusText = null;
            detailMessage = null;
            cardVisible = false;
            cardHidden = false;
            paymentTypeZeroVisibility = 0;
            paymentTypeThreeVisibility = 0;
            cardVisibility = 0;
            detailCardVisibility = 0;
            paymentTypeIsOne = 0;
            paymentTypeTwoVisibility = 0;
            paymentType = 0;
            status = 0;
            statusThreeVisibility = 0;
            infoVisibility = 0;
            statusIsNotTwo = 0;
            sspayVisibility = 0;
            statusTwoVisibility = 0;
            messageIsNull = 0;
        }
        int paymentTypeOneOrNine;
        // Example: paymentType 9 leaves bit 0x400 set because it is not 1, so this yields 1 and
        // mboundView112 shows. For paymentType 1 this yields 0 here and is raised to 1 below from
        // paymentTypeIsOne.
        if ((l & 0x400L) != 0L && paymentType == 9) {
            paymentTypeOneOrNine = 1;
        } else {
            paymentTypeOneOrNine = 0;
        }
        int hideSummary;
        // Runs only for a hidden card. It fetches the message again, re-registering slot 4,
        // because when only the cardVisible bit is dirty the 0xd0 block has not run and
        // detailMessage would still be null.
        if ((l & 0x4000008000L) != 0L) {
            if (viewModel != null) {
                detailMessageLive = viewModel.getDetailMessage();
            }
            updateLiveDataRegistration(4, detailMessageLive);
            if (detailMessageLive != null) {
                detailMessage = (String) detailMessageLive.getValue();
            }
            // For a hidden card, a non-null message makes hideSummary 1.
            if ((l & 0x4000000000L) != 0L && detailMessage != null) {
                hideSummary = 1;
            } else {
                hideSummary = 0;
            }
            if ((l & 0x8000L) != 0L) {
                // The null check is redone here so the title below sees the message just re-read.
                if (detailMessage == null) {
                    messageIsNull = 1;
                } else {
                    messageIsNull = 0;
                }
                if ((l & 0xd0L) != 0L) {
                    l |= messageIsNull != 0 ? 131072L : 65536L;
                }
            }
        } else {
            hideSummary = 0;
        }
        int statusNotTwoOrThree;
        // Example: status 1 carries bit 0x80000000 and is not 3, so this is 1 and mboundView1
        // shows. Status 3 gives 0, and status 2 never carries the bit.
        if ((l & 0x80000000L) != 0L && status != 3) {
            statusNotTwoOrThree = 1;
        } else {
            statusNotTwoOrThree = 0;
        }
        long couponBindDirty = l & 0xc4L;
        int thaCardVisibility;
        int statusCardVisibility;
        if (couponBindDirty != 0L) {
            // Folding paymentTypeIsOne in here makes mboundView112 visible for payment type 1 or
            // 9.
            if (paymentTypeIsOne != 0) {
                paymentTypeOneOrNine = 1;
            }
            if (statusIsNotTwo == 0) {
                statusNotTwoOrThree = 0;
            }
            if (couponBindDirty != 0L) {
                l |= paymentTypeOneOrNine != 0 ? 2097152L : 1048576L;
            }
            if ((l & 0xc4L) != 0L) {
                l |= statusNotTwoOrThree != 0 ? 536870912L : 268435456L;
            }
            thaCardVisibility = paymentTypeOneOrNine != 0 ? 0 : 8;
            statusCardVisibility = statusNotTwoOrThree != 0 ? 0 : 8;
        } else {
            statusCardVisibility = 0;
            thaCardVisibility = 0;
        }
        long cardDirty = l & 0xf0L;
        int titleVisibility;
        int summaryVisibility;
        if (cardDirty != 0L) {
            // With the card visible, the title is INVISIBLE so it keeps its space, and the summary
            // and detail icon are GONE. With the card hidden, the title and summary show only when
            // there is no message.
            if (!cardHidden) {
                messageIsNull = 0;
            }
            if (cardVisible) {
                hideSummary = 1;
            }
            if (cardDirty != 0L) {
                l |= messageIsNull != 0 ? 134217728L : 67108864L;
            }
            if ((l & 0xf0L) != 0L) {
                l |= hideSummary != 0 ? 33554432L : 16777216L;
            }
            // Example: cardVisible false with a null message gives messageIsNull 1, so
            // titleVisibility is 0 and summaryVisibility is 0. The same with a non-null message
            // gives 4 and 8.
            titleVisibility = messageIsNull != 0 ? 0 : 4;
            summaryVisibility = hideSummary == 0 ? 0 : gone;
        } else {
            summaryVisibility = 0;
            titleVisibility = 0;
        }
        // Each view is set only when one of its sources is dirty, so views outside the changed
        // area keep their last values.
        if ((l & 0xe0L) != 0L) {
            cardView.setVisibility(cardVisibility);
        }
        if ((l & 0xf0L) != 0L) {
            summaryLayout.setVisibility(summaryVisibility);
            titleText.setVisibility(titleVisibility);
            detailIcon.setVisibility(summaryVisibility);
        }
        if ((l & 0xd0L) != 0L) {
            detailCardView.setVisibility(detailCardVisibility);
            TextViewBindingAdapter.setText(detailText, detailMessage);
        }
        if ((l & 0xc4L) != 0L) {
            mboundView1.setVisibility(statusCardVisibility);
            TextViewBindingAdapter.setText(mboundView101, statusText);
            mboundView102.setVisibility(statusThreeVisibility);
            // Only the sspay item that matches the payment type is shown
            mboundView111.getRoot().setVisibility(paymentTypeZeroVisibility);
            // mboundView112 covers payment types 1 and 9; mboundView111, mboundView113 and
            // mboundView114 match types 0, 2 and 3.
            mboundView112.getRoot().setVisibility(thaCardVisibility);
            mboundView113.getRoot().setVisibility(paymentTypeTwoVisibility);
            mboundView114.getRoot().setVisibility(paymentTypeThreeVisibility);
            mboundView12.setVisibility(statusTwoVisibility);
        }
        if ((l & 0xc2L) != 0L) {
            mboundView11.setVisibility(sspayVisibility);
        }
        if ((0xc0L & l) != 0L) {
            // The view model goes only to mboundView112, mboundView113 and cardTheme, and only
            // when the view model or invalidate bit is set. mboundView111 and mboundView114
            // receive none.
            mboundView112.setViewModel(viewModel);
            mboundView113.setViewModel(viewModel);
            this.cardTheme.setViewModel(viewModel);
        }
        if ((l & 0xc8L) != 0L) {
            mboundView5.setVisibility(infoVisibility);
        }
        // The includes are flushed after this binding's own views on every pass, even when no
        // local bit was dirty.
        this.cardTheme.executePendingBindings();
        mboundView111.executePendingBindings();
        mboundView112.executePendingBindings();
        mboundView113.executePendingBindings();
        mboundView114.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // True if this binding or any of the five includes has changes not yet applied; the
            // binding's own flags are read under the lock.
            if (mDirtyFlags != 0L)
                return true;
        }
        if (cardTheme.hasPendingBindings())
            return true;
        if (mboundView111.hasPendingBindings())
            return true;
        if (mboundView112.hasPendingBindings())
            return true;
        if (mboundView113.hasPendingBindings())
            return true;
        if (mboundView114.hasPendingBindings())
            return true;
        return false;
    }

    @Override
    public final void invalidateAll()
    {
        synchronized (this)
        {
            // This assigns rather than ORs. The 0x80 bit is in every mask except bit 0's, and the
            // includes are invalidated on their own just below.
            mDirtyFlags = 128L;
        }
        cardTheme.invalidateAll();
        mboundView111.invalidateAll();
        mboundView112.invalidateAll();
        mboundView113.invalidateAll();
        mboundView114.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        // Local ids map to bits as 1 shifted by the id: 0 cardTheme, 1 sspayVisible, 2 coupon
        // status, 3 infoVisible, 4 detailMessage, 5 cardVisible. Only a fieldId of 0 sets a bit;
        // any other fieldId, or an id above 5, returns false.
        boolean changed = false;
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId != 4) {
                            if (localFieldId != 5) {
                                return false;
                            }
                            LiveData cardVisibleLive = (LiveData) object;
                            if (fieldId == 0) {
                                synchronized (this) {
                                    mDirtyFlags |= 0x20L;
                                    changed = true;
                                }
                            }
                            return changed;
                        }
                        LiveData detailMessageLive = (LiveData) object;
                        if (fieldId == 0) {
                            synchronized (this) {
                                mDirtyFlags |= 0x10L;
                                changed = true;
                            }
                        }
                        return changed;
                    }
                    LiveData infoVisibleLive = (LiveData) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            mDirtyFlags |= 8L;
                            changed = true;
                        }
                    }
                    return changed;
                }
                LiveData statusLive = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4L;
                        changed = true;
                    }
                }
                return changed;
            }
            LiveData sspayVisibleLive = (LiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    mDirtyFlags |= 2L;
                    changed = true;
                }
            }
            return changed;
        }
        RennoRiaItemBindingImpl cardThemeBinding = (RennoRiaItemBindingImpl) object;
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleowner)
    {
        // The owner is passed to each include so their LiveData observers follow the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleowner);
        cardTheme.setLifecycleOwner(lifecycleowner);
        mboundView111.setLifecycleOwner(lifecycleowner);
        mboundView112.setLifecycleOwner(lifecycleowner);
        mboundView113.setLifecycleOwner(lifecycleowner);
        mboundView114.setLifecycleOwner(lifecycleowner);
    }

}
