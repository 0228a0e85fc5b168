package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.lantera.R;

/**
 * View binding of the notification detail layout (activity_notification_detail) for the popinfo and INTEC detail
 * screens: the title (bodyText), the shop (categoryText), the date, the plain note (noteText), the HTML note
 * (webView) and the link button.
 */
public final class ActivityNotificationDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/titleView
    public final TextView bodyText;
    // @id/ssView
    public final TextView categoryText;
    // @id/dateView
    public final TextView dateText;
    // @id/detailView
    public final TextView noteText;
    public final WebView webView;
    public final Button urlButton;

    private ActivityNotificationDetailBinding(LinearLayout rootView, TextView bodyText, TextView categoryText,
            TextView dateText, TextView noteText, WebView webView, Button urlButton) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.categoryText = categoryText;
        this.dateText = dateText;
        this.noteText = noteText;
        this.webView = webView;
        this.urlButton = urlButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityNotificationDetailBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_notification_detail, null, false));
    }

    /** Binds the layout's root; throws NullPointerException naming the first view it lacks. */
    public static ActivityNotificationDetailBinding bind(View rootView) {
        int[] ids = {R.id.titleView, R.id.ssView, R.id.dateView, R.id.detailView, R.id.webView, R.id.urlButton};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        return new ActivityNotificationDetailBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1],
                (TextView) views[2], (TextView) views[3], (WebView) views[4], (Button) views[5]);
    }
}
