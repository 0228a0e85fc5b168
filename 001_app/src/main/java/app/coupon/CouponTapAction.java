/*
 * Runs as the coroutine body for a tap on a coupon in the list: it records the tapped position as
 * selected in the list view model, then picks an action from the coupon type. Type -1 logs an
 * event and runs the fuel-QR action, sometimes behind a countdown dialog. Type 3 logs an event and
 * navigates to the member-card destination with a deep-link argument. Every other type logs an
 * analytics event and opens the use dialog. The body never suspends and returns Unit.
 */
package app.coupon;

import app.api.model.Coupon;
import app.api.model.RennoRia;
import app.engagement.AppPreferences;
import app.engagement.EventTracker;
import app.exception.ActionLambda;

import android.os.Bundle;

import java.util.Set;

import jp.co.lantera.R;
import jp.co.lantera.ui.view.coupon.CouponListFragment;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

import androidx.navigation.fragment.NavHostFragment;

import app.analytics.AnalyticsTracker;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class CouponTapAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured tap data; create copies these into a fresh instance for each run.
     */
    public final CouponListFragment $fragment;
    public final Coupon $coupon;
    public final int $position;

    public CouponTapAction(CouponListFragment fragment, int position, Coupon coupon, Continuation continuation) {
        super(2, continuation);
        this.$fragment = fragment;
        this.$position = position;
        this.$coupon = coupon;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // The receiver argument is ignored; only the completion continuation is new.
        return new CouponTapAction($fragment, $position, $coupon, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to CoroutineScope, so invoking with anything else throws
        // ClassCastException.
        return ((CouponTapAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object t) {
        CoroutineSingletons co = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the result passed in carries a failure, before any side effect.
        ResultKt.throwOnFailure(t);
        CouponListFragment fragment = $fragment;
        // Selection is recorded before branching, so every coupon type updates the view model
        // first.
        fragment.viewModel().setCouponSelected($position);
        Coupon coupon = $coupon;
        int type = coupon.getType();
        if (type == -1) {
            Set<String> keys = EventTracker.trackedEvents;
            EventTracker.sendEvent("RennoRiaButton", MapsKt.mapOf(new Pair<>("MOVED_FUELQR", "TAP")));
            CouponListSsLambda action = new CouponListSsLambda(fragment, 0);
            // Fuel state may be null; the type then stays 0 and the action runs directly.
            RennoRia rennoRia = (RennoRia) fragment.viewModel().getApiAccessRepository().getFuelState().getValue();
            int rennoRiaType = 0;
            if (rennoRia != null) {
                rennoRiaType = rennoRia.getType();
            }
            // Countdown gate: fuel type 1 with the preference absent or 0 shows the dialog and
            // hands it the action to run; fuel type 2, or a stored flag of 1, runs the action at
            // once.
            if (rennoRiaType == 1 && AppPreferences.preferences.getInt("firstCouponCountDownFlag", 0) == 0) {
                fragment.showCountdownDialog((Function0) new ActionLambda(fragment, 11, action));
            } else {
                action.invoke();
            }
        } else if (type == 3) {
            Set<String> keys = EventTracker.trackedEvents;
            EventTracker.sendEvent("InspectionCouponButton", MapsKt.mapOf(new Pair<>("MOVED_COUPONINSPECTION", "TAP")));
            Bundle bundle = new Bundle();
            bundle.putString("deepLink", "exampleapp://carinspection");
            // The deep link goes in as the deepLink argument, with no navigation options.
            NavHostFragment.findNavController(fragment).navigate(R.id.memberCardFragment, bundle, null);
        } else {
            Set<String> keys = EventTracker.trackedEvents;
            // Every other type opens the use dialog for the coupon's uuid.
            AnalyticsTracker.trackEvent("MOVED_COUPONMODAL", "TAP", "NormalCouponButton");
            CouponListFragment.showCouponUseDialog(fragment, coupon.getUuid());
        }
        return Unit.INSTANCE;
    }
}
