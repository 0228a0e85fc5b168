package home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.LayoutHolderOne;
import app.ui.binding.LayoutHolderTwo;
import jp.co.lantera.R;

/**
 * View binding of the home screen's detail include (HomeBinding2.notificationBinding): seven rows, each an icon
 * and a text. (Not the binding of the notification detail screen, which has its own layout.)
 */
public final class ActivityNotificationDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LayoutHolderOne firstRow;
    public final LayoutHolderOne secondRow;
    public final LayoutHolderTwo thirdRow;
    public final LayoutHolderOne fourthRow;
    public final LayoutHolderOne fifthRow;
    public final LayoutHolderTwo sixthRow;
    public final LayoutHolderTwo seventhRow;

    private ActivityNotificationDetailBinding(LinearLayout rootView, LayoutHolderOne firstRow, LayoutHolderOne secondRow,
            LayoutHolderTwo thirdRow, LayoutHolderOne fourthRow, LayoutHolderOne fifthRow, LayoutHolderTwo sixthRow,
            LayoutHolderTwo seventhRow) {
        this.rootView = rootView;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Binds the include's root. It must be complete: seven rows found under the detail root, and inside each row
     * one image child and one text child with the same two ids. The first lookup that fails ends with a
     * NullPointerException naming that id.
     */
    public static ActivityNotificationDetailBinding bind(View detailRoot) {
        // The view whose resources name the missing id, and that id
        View missingParent = detailRoot;
        // missingId is set just before each lookup, so a break out of the
        // block reports the id that was last searched for.
        int missingId = R.id.detail_row_1;
        // Every failed lookup breaks out of this block and falls through
        // to the throw below. Only a complete detail reaches the return
        // and skips that throw.
        missing: {
            View firstRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (firstRowView == null) {
                break missing;
            }
            LinearLayout firstRowLayout = (LinearLayout) firstRowView;
            // Child lookups for this row search below the row view, so
            // missingParent follows the row. The two child ids recur in
            // every row and are told apart only by the row they are
            // searched under.
            missingParent = firstRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(firstRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(firstRowView, missingId) == null) {
                break missing;
            }
            LayoutHolderOne firstRow = new LayoutHolderOne(firstRowLayout);

            // Reset to the detail root before the next row, since each row
            // is looked up under the detail root, not under the previous
            // row.
            missingParent = detailRoot;
            missingId = R.id.detail_row_2;
            View secondRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (secondRowView == null) {
                break missing;
            }
            LinearLayout secondRowLayout = (LinearLayout) secondRowView;
            missingParent = secondRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(secondRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(secondRowView, missingId) == null) {
                break missing;
            }
            LayoutHolderOne secondRow = new LayoutHolderOne(secondRowLayout);

            missingParent = detailRoot;
            missingId = R.id.detail_row_3;
            View thirdRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (thirdRowView == null) {
                break missing;
            }
            LinearLayout thirdRowLayout = (LinearLayout) thirdRowView;
            missingParent = thirdRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(thirdRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(thirdRowView, missingId) == null) {
                break missing;
            }
            // Rows three, six and seven are wrapped in LayoutHolderTwo and
            // the others in LayoutHolderOne. Keep each row's holder type
            // as it stands.
            LayoutHolderTwo thirdRow = new LayoutHolderTwo(thirdRowLayout);

            missingParent = detailRoot;
            missingId = R.id.detail_row_4;
            View fourthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (fourthRowView == null) {
                break missing;
            }
            LinearLayout fourthRowLayout = (LinearLayout) fourthRowView;
            missingParent = fourthRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(fourthRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(fourthRowView, missingId) == null) {
                break missing;
            }
            LayoutHolderOne fourthRow = new LayoutHolderOne(fourthRowLayout);

            missingParent = detailRoot;
            missingId = R.id.detail_row_5;
            View fifthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (fifthRowView == null) {
                break missing;
            }
            LinearLayout fifthRowLayout = (LinearLayout) fifthRowView;
            missingParent = fifthRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(fifthRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(fifthRowView, missingId) == null) {
                break missing;
            }
            LayoutHolderOne fifthRow = new LayoutHolderOne(fifthRowLayout);

            missingParent = detailRoot;
            missingId = R.id.detail_row_6;
            View sixthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (sixthRowView == null) {
                break missing;
            }
            LinearLayout sixthRowLayout = (LinearLayout) sixthRowView;
            missingParent = sixthRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(sixthRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(sixthRowView, missingId) == null) {
                break missing;
            }
            LayoutHolderTwo sixthRow = new LayoutHolderTwo(sixthRowLayout);

            missingParent = detailRoot;
            missingId = R.id.detail_row_7;
            View seventhRowView = ViewBindings.findChildViewById(detailRoot, missingId);
            if (seventhRowView == null) {
                break missing;
            }
            // Unlike the other rows, this row is cast to LinearLayout only
            // after both child checks pass. A missing child is therefore
            // reported before a wrong row type could raise a
            // ClassCastException.
            missingParent = seventhRowView;
            missingId = R.id.row_icon;
            if ((ImageView) ViewBindings.findChildViewById(seventhRowView, missingId) == null) {
                break missing;
            }
            missingId = R.id.row_text;
            if ((TextView) ViewBindings.findChildViewById(seventhRowView, missingId) == null) {
                break missing;
            }
            LinearLayout seventhRowLayout = (LinearLayout) seventhRowView;
            LayoutHolderTwo seventhRow = new LayoutHolderTwo(seventhRowLayout);
            LinearLayout detailLayout = (LinearLayout) detailRoot;
            return new ActivityNotificationDetailBinding(detailLayout, firstRow, secondRow, thirdRow, fourthRow,
                    fifthRow, sixthRow, seventhRow);
        }
        // Reached only through break missing. The message names only the
        // first missing id, in lookup order, resolved to its resource
        // name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingParent.getResources().getResourceName(missingId)));
    }
}
