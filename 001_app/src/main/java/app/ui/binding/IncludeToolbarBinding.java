package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.lantera.R;

/**
 * View binding of the toolbar include (layout include_toolbar) that the host activity and the dialogs hold and
 * each screen sets up for itself. The screens come from several revisions and name its views differently: every
 * name they read is a field here, and the names of one view hold the same view.
 */
public final class IncludeToolbarBinding implements ViewBinding {
    private final LinearLayout rootView;
    // the include's root
    public final LinearLayout toolbarRoot;
    public final LinearLayout header;
    // @id/toolbar_upper
    public final LinearLayout toolbarUpper;
    // @id/beacon_status
    public final TextView toolbarBeaconStatus;
    // @id/button_bar
    public final LinearLayout buttonBar;
    // @id/back_icon
    public final ImageView backIcon;
    public final ImageView backButton;
    public final ImageView primaryIcon;
    // @id/logo_image
    public final ImageView logoImage;
    public final ImageView ivLeft;
    // @id/title_layout
    public final LinearLayout titleLayout;
    public final LinearLayout contentLayout;
    public final LinearLayout contentView;
    public final LinearLayout llMiddle;
    // @id/title_text
    public final TextView titleText;
    public final TextView title;
    public final TextView titleTextView;
    public final TextView titleView;
    public final TextView tvTitle;
    public final TextView toolbarHint;
    // @id/point_card_icon
    public final ImageView icPointCard;
    // @id/header_pane
    public final LinearLayout headerPane;
    // @id/header_icon
    public final ImageView headerIcon;
    // @id/bar_layout
    public final LinearLayout barLayout;
    public final LinearLayout extraView;
    // @id/bookmark_button
    public final ImageView btnBookmark;
    // @id/share_button
    public final ImageView btnShare;
    // @id/menu_layout
    public final LinearLayout menuLayout;
    public final LinearLayout homeLayout;
    public final LinearLayout primaryMenu;
    public final LinearLayout extraLayout;
    // @id/menu_icon
    public final ImageView menuIcon;
    public final ImageView homeButton;
    public final ImageView secondaryIcon;
    public final ImageView ivRight;
    public final ImageView extraIcon;
    // @id/support_icon
    public final ImageView icSupport;
    // @id/close_layout
    public final LinearLayout closeLayout;
    public final LinearLayout secondaryMenu;
    // @id/close_icon
    public final ImageView closeIcon;
    // @id/msg_layout
    public final LinearLayout msgLayout;
    // @id/tab_bar
    public final LinearLayout tabBar;
    // @id/divider
    public final View divider;

    private IncludeToolbarBinding(LinearLayout rootView, LinearLayout toolbarUpper, TextView toolbarBeaconStatus,
            LinearLayout buttonBar, ImageView backIcon, ImageView logoImage, LinearLayout titleLayout,
            TextView titleText, ImageView icPointCard, LinearLayout headerPane, ImageView headerIcon,
            LinearLayout barLayout, ImageView btnBookmark, ImageView btnShare, LinearLayout menuLayout,
            ImageView menuIcon, ImageView icSupport, LinearLayout closeLayout, ImageView closeIcon,
            LinearLayout msgLayout, LinearLayout tabBar, View divider) {
        this.rootView = rootView;
        this.toolbarRoot = rootView;
        this.header = rootView;
        this.toolbarUpper = toolbarUpper;
        this.toolbarBeaconStatus = toolbarBeaconStatus;
        this.buttonBar = buttonBar;
        this.backIcon = backIcon;
        this.backButton = backIcon;
        this.primaryIcon = backIcon;
        this.logoImage = logoImage;
        this.ivLeft = logoImage;
        this.titleLayout = titleLayout;
        this.contentLayout = titleLayout;
        this.contentView = titleLayout;
        this.llMiddle = titleLayout;
        this.titleText = titleText;
        this.title = titleText;
        this.titleTextView = titleText;
        this.titleView = titleText;
        this.tvTitle = titleText;
        this.toolbarHint = titleText;
        this.icPointCard = icPointCard;
        this.headerPane = headerPane;
        this.headerIcon = headerIcon;
        this.barLayout = barLayout;
        this.extraView = barLayout;
        this.btnBookmark = btnBookmark;
        this.btnShare = btnShare;
        this.menuLayout = menuLayout;
        this.homeLayout = menuLayout;
        this.primaryMenu = menuLayout;
        this.extraLayout = menuLayout;
        this.menuIcon = menuIcon;
        this.homeButton = menuIcon;
        this.secondaryIcon = menuIcon;
        this.ivRight = menuIcon;
        this.extraIcon = menuIcon;
        this.icSupport = icSupport;
        this.closeLayout = closeLayout;
        this.secondaryMenu = closeLayout;
        this.closeIcon = closeIcon;
        this.msgLayout = msgLayout;
        this.tabBar = tabBar;
        this.divider = divider;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the toolbar's root view; throws NullPointerException naming the first view it lacks. */
    public static IncludeToolbarBinding bind(View rootView) {
        int id = 0;
        missing: {
            id = R.id.toolbar_upper;
            LinearLayout toolbarUpper = ViewBindings.findChildViewById(rootView, id);
            if (toolbarUpper == null) {
                break missing;
            }
            id = R.id.beacon_status;
            TextView toolbarBeaconStatus = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBeaconStatus == null) {
                break missing;
            }
            id = R.id.button_bar;
            LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
            if (buttonBar == null) {
                break missing;
            }
            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missing;
            }
            id = R.id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missing;
            }
            id = R.id.title_layout;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missing;
            }
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missing;
            }
            id = R.id.point_card_icon;
            ImageView icPointCard = ViewBindings.findChildViewById(rootView, id);
            if (icPointCard == null) {
                break missing;
            }
            id = R.id.header_pane;
            LinearLayout headerPane = ViewBindings.findChildViewById(rootView, id);
            if (headerPane == null) {
                break missing;
            }
            id = R.id.header_icon;
            ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
            if (headerIcon == null) {
                break missing;
            }
            id = R.id.bar_layout;
            LinearLayout barLayout = ViewBindings.findChildViewById(rootView, id);
            if (barLayout == null) {
                break missing;
            }
            id = R.id.bookmark_button;
            ImageView btnBookmark = ViewBindings.findChildViewById(rootView, id);
            if (btnBookmark == null) {
                break missing;
            }
            id = R.id.share_button;
            ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missing;
            }
            id = R.id.menu_layout;
            LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout == null) {
                break missing;
            }
            id = R.id.menu_icon;
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missing;
            }
            id = R.id.support_icon;
            ImageView icSupport = ViewBindings.findChildViewById(rootView, id);
            if (icSupport == null) {
                break missing;
            }
            id = R.id.close_layout;
            LinearLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missing;
            }
            id = R.id.close_icon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missing;
            }
            id = R.id.msg_layout;
            LinearLayout msgLayout = ViewBindings.findChildViewById(rootView, id);
            if (msgLayout == null) {
                break missing;
            }
            id = R.id.tab_bar;
            LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
            if (tabBar == null) {
                break missing;
            }
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missing;
            }
            return new IncludeToolbarBinding((LinearLayout) rootView, toolbarUpper, toolbarBeaconStatus, buttonBar,
                    backIcon, logoImage, titleLayout, titleText, icPointCard, headerPane, headerIcon, barLayout,
                    btnBookmark, btnShare, menuLayout, menuIcon, icSupport, closeLayout, closeIcon, msgLayout,
                    tabBar, divider);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
