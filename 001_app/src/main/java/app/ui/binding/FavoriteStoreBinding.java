package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.E_2;
import androidx.lifecycle.H_2;

import X.c_2;
import app.api.model.BestMyss;
import h2.a_2;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

/**
 * Binds the favorite-store label from the view model's ssStatusLive. Dirty bits: 1 means the live
 * data changed, 2 means the view model was replaced, and 4 asks for a full refresh. Mask 7 covers
 * all three.
 */
public final class FavoriteStoreBinding extends MySSBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.label, 2);
        sViewsWithIds.put(R.id.ss_name, 3);
    }

    public FavoriteStoreBinding(c_2 component, View view, LinearLayout layout, TextView textView) {
        super(component, view, layout, textView);
    }

    /**
     * Flags are copied and cleared under the lock. A change that arrives during binding sets a
     * fresh bit and is handled on the next pass.
     */
    @Override
    public final void C() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MySSViewModel mySSViewModel = this.viewModel;
        boolean isPromptCode = false;
        String labelText = null;
        BestMyss bestMyss;
        if ((dirtyFlags & 7L) != 0L) {
            H_2 ssStatusLive = mySSViewModel != null ? mySSViewModel.ssStatusLive : null;
            this.R(0, ssStatusLive);
            bestMyss = ssStatusLive != null ? (BestMyss) ssStatusLive.d() : null;
            String code = bestMyss != null ? bestMyss.code : null;
            // Code 700565 shows the prompt to choose a favorite store instead of a store name
            if (code != null) {
                isPromptCode = code.equals("700565");
            }
            if ((dirtyFlags & 7L) != 0L) {
                if (isPromptCode) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        } else {
            bestMyss = null;
        }
        // Bit 8 is set only for a code other than the prompt code, so the name is read only then.
        // For example, code "700565" leaves storeName null.
        String storeName = (dirtyFlags & 8L) != 0L && bestMyss != null ? bestMyss.name : null;
        if ((dirtyFlags & 7L) != 0L) {
            labelText = isPromptCode ? "\u304a\u6c17\u306b\u5165\u308a\u5e97\u8217\u3092\u9078\u629e" : storeName;
        }
        if ((dirtyFlags & 7L) != 0L) {
            a_2.C(this.label, labelText);
        }
    }

    @Override
    public final boolean F() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    /**
     * This assigns the flags rather than ORing them. Bit 4 alone passes mask 7, so dropping other
     * pending bits loses no update.
     */
    @Override
    public final void H() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        this.M();
    }

    /**
     * Only local field 0 with change id 0 marks the binding dirty. Any other pair returns false
     * and leaves the flags unchanged.
     */
    @Override
    public final boolean K(int localFieldId, int fieldId, Object object) {
        boolean changed = false;
        if (localFieldId != 0) {
            return false;
        }
        E_2 liveData = (E_2) object;
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void setViewModel(MySSViewModel mySSViewModel) {
        this.viewModel = mySSViewModel;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        this.v(9);
        this.M();
    }
}
