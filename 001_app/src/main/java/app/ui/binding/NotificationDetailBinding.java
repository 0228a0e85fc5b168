package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.lantera.R;

/**
 * View binding of the Braze notification detail layout (activity_notification_detail_braze): title, subtitle
 * (the shop), date, the card image (linkArea, also read as topImage), the three texts and two buttons of the
 * card's payload.
 */
public final class NotificationDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/titleText
    public final TextView title;
    // @id/ssNameText
    public final TextView subtitle;
    public final TextView dateText;
    // @id/topImage
    public final ImageView linkArea;
    public final ImageView topImage;
    // @id/upperText
    public final TextView body;
    // @id/upperButton
    public final Button button1;
    // @id/middleText
    public final TextView text2;
    // @id/middleButton
    public final Button button2;
    // @id/lowerText
    public final TextView text3;

    private NotificationDetailBinding(LinearLayout rootView, View[] views) {
        this.rootView = rootView;
        this.title = (TextView) views[0];
        this.subtitle = (TextView) views[1];
        this.dateText = (TextView) views[2];
        this.linkArea = (ImageView) views[3];
        this.topImage = linkArea;
        this.body = (TextView) views[4];
        this.button1 = (Button) views[5];
        this.text2 = (TextView) views[6];
        this.button2 = (Button) views[7];
        this.text3 = (TextView) views[8];
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static NotificationDetailBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_notification_detail_braze, null, false));
    }

    /** Binds the layout's root; throws NullPointerException naming the first view it lacks. */
    public static NotificationDetailBinding bind(View rootView) {
        int[] ids = {R.id.titleText, R.id.ssNameText, R.id.dateText, R.id.topImage, R.id.upperText, R.id.upperButton,
                R.id.middleText, R.id.middleButton, R.id.lowerText};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        return new NotificationDetailBinding((LinearLayout) rootView, views);
    }
}
