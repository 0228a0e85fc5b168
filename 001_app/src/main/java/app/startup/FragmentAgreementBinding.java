package app.startup;

import android.widget.LinearLayout;

/**
 * View binding of the terms agreement screen (jp.co.lantera.ui.view.firstStartUp.AgreementFragment), which fills it
 * with the views it finds: a the root, b the terms of use button, c the privacy policy button, d the "agree and use"
 * button.
 */
public final class FragmentAgreementBinding {
    public LinearLayout a;
    public LinearLayout b;
    public LinearLayout c;
    public LinearLayout d;
}
