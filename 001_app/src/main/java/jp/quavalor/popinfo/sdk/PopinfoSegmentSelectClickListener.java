/*
 * Sends a view click to one of two static handlers on PopinfoSegmentSelect, chosen by the kind
 * fixed at construction. A kind of 0 calls onFirstButtonClick and any other value calls
 * onSecondButtonClick; each handler gets the stored instance and the clicked view.
 */
package jp.quavalor.popinfo.sdk;

import android.view.View;

public final class PopinfoSegmentSelectClickListener implements View.OnClickListener {
    public final int kind;
    public final PopinfoSegmentSelect segmentSelect;

    public PopinfoSegmentSelectClickListener(final PopinfoSegmentSelect segmentSelect, final int kind) {
        this.kind = kind;
        this.segmentSelect = segmentSelect;
    }

    @Override
    public void onClick(final View view) {
        switch (kind) {
            case 0:
                PopinfoSegmentSelect.onFirstButtonClick(segmentSelect, view);
                return;
            default:
                PopinfoSegmentSelect.onSecondButtonClick(segmentSelect, view);
                return;
        }
    }
}
