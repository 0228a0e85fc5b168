/*
 * Sends a view click to one of three static handlers on PopinfoSegmentV2, chosen by the kind fixed
 * at construction. A kind of 0 calls onFirstButtonClick, 1 calls onSecondButtonClick, and every
 * other value falls to onThirdButtonClick; each handler gets the stored instance and the clicked
 * view.
 */
package jp.quavalor.popinfo.sdk;

import android.view.View;

public final class PopinfoSegmentV2ClickListener implements View.OnClickListener {
    public final int kind;
    public final PopinfoSegmentV2 segmentV2;

    public PopinfoSegmentV2ClickListener(final PopinfoSegmentV2 segmentV2, final int kind) {
        this.kind = kind;
        this.segmentV2 = segmentV2;
    }

    @Override
    public void onClick(final View view) {
        switch (kind) {
            case 0: {
                PopinfoSegmentV2.onFirstButtonClick(segmentV2, view);
                break;
            }
            case 1: {
                PopinfoSegmentV2.onSecondButtonClick(segmentV2, view);
                break;
            }
            default: {
                PopinfoSegmentV2.onThirdButtonClick(segmentV2, view);
            }
        }
    }
}
