package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.lantera.R;

/**
 * View binding of one row of the coupon list (layout coupon_item), made by CouponAdapter.
 */
public final class CouponItemBinding2 implements ViewBinding {
    private final LinearLayout rootView;
    // @id/coupon_card
    public final LinearLayout couponCard;
    // @id/img_coupon
    public final ImageView imgCoupon;
    // @id/txt_header
    public final TextView txtHeader;
    // @id/txt_title
    public final TextView txtTitle;
    // @id/txt_description
    public final TextView txtDescription;
    // @id/coupon_expiration_date
    public final TextView couponExpirationDate;
    // @id/use_coupon_button
    public final TextView useCouponButton;

    private CouponItemBinding2(LinearLayout rootView, LinearLayout couponCard, ImageView imgCoupon, TextView txtHeader, TextView txtTitle, TextView txtDescription, TextView couponExpirationDate, TextView useCouponButton) {
        this.rootView = rootView;
        this.couponCard = couponCard;
        this.imgCoupon = imgCoupon;
        this.txtHeader = txtHeader;
        this.txtTitle = txtTitle;
        this.txtDescription = txtDescription;
        this.couponExpirationDate = couponExpirationDate;
        this.useCouponButton = useCouponButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CouponItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.coupon_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds the row's root view; throws NullPointerException naming the first view it lacks. */
    public static CouponItemBinding2 bind(View rootView) {
        int id = 0;
        missing: {
            id = R.id.coupon_card;
            LinearLayout couponCard = ViewBindings.findChildViewById(rootView, id);
            if (couponCard == null) {
                break missing;
            }
            id = R.id.img_coupon;
            ImageView imgCoupon = ViewBindings.findChildViewById(rootView, id);
            if (imgCoupon == null) {
                break missing;
            }
            id = R.id.txt_header;
            TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missing;
            }
            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missing;
            }
            id = R.id.txt_description;
            TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
            if (txtDescription == null) {
                break missing;
            }
            id = R.id.coupon_expiration_date;
            TextView couponExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (couponExpirationDate == null) {
                break missing;
            }
            id = R.id.use_coupon_button;
            TextView useCouponButton = ViewBindings.findChildViewById(rootView, id);
            if (useCouponButton == null) {
                break missing;
            }
            return new CouponItemBinding2((LinearLayout) rootView, couponCard, imgCoupon, txtHeader, txtTitle, txtDescription, couponExpirationDate, useCouponButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
