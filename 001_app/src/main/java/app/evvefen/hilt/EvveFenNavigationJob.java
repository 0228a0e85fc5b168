/*
 * Runs a one-shot navigation for an EvveFenFragment once its view model reports a finished save,
 * register or delete, as a coroutine body with no suspension point. invoke makes a fresh copy
 * through create and runs invokeSuspend. invokeSuspend reads the view model's temporary flag and
 * view type, then either navigates to a finish action or pops the back stack. It then calls
 * onNavigated on the view model. A null $it makes the whole job a no-op.
 */
package app.evvefen.hilt;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavHostController;

import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController;

import app.home3.EvveFenViewType;

import androidx.navigation.fragment.NavHostFragment;

import jp.co.lantera.R;
import jp.co.lantera.ui.view.evvefen.EvveFenFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class EvveFenNavigationJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Only checked for null in invokeSuspend; its contents are never read.
     */
    public final Unit $it;
    public final EvveFenFragment fragment;

    public EvveFenNavigationJob(Unit unit, EvveFenFragment evveFenFragment, Continuation continuation) {
        super(2, continuation);
        this.$it = unit;
        this.fragment = evveFenFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument obj is not stored; the copy keeps only the captured $it and fragment.
        return new EvveFenNavigationJob(this.$it, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The whole body runs in this one call, since invokeSuspend never suspends.
        return ((EvveFenNavigationJob) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result is a failure, before any navigation happens.
        ResultKt.throwOnFailure(obj);
        Unit unit = this.$it;
        // With no value there is nothing to react to, so neither navigation nor onNavigated runs.
        if (unit == null) {
            return Unit.INSTANCE;
        }
        // Only a flag of exactly 1 takes this path; 0 or any other value falls through to the
        // view-type branches below.
        if (this.fragment.viewModel().getTemporarySsFlg() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("ssCode", this.fragment.viewModel().getSsCode());
            bundle.putString("ssName", this.fragment.viewModel().getSsName());
            bundle.putInt("temporarySsFlg", this.fragment.viewModel().getTemporarySsFlg());
            // Ordinals 0, 1 and 2 set fromHome, fromFuel and fromSearch respectively, and any
            // other ordinal sets none. Reordering the EvveFenViewType constants changes which flag
            // is sent.
            int i = this.fragment.viewModel().getViewType().ordinal();
            if (i != 0) {
                if (i != 1) {
                    if (i == 2) {
                        bundle.putBoolean("fromSearch", true);
                    }
                } else {
                    bundle.putBoolean("fromFuel", true);
                }
            } else {
                bundle.putBoolean("fromHome", true);
            }
            NavHostFragment.findNavController(this.fragment).navigate(R.id.action_evvefen_temporary_add_finish, bundle, null);
            this.fragment.viewModel().onNavigated();
            return Unit.INSTANCE;
        }
        // Built before the SHAKEN check but only passed to navigate in the FIRST, DELETE and
        // fallback branches; the pop path ignores it.
        Bundle bundle2 = new Bundle();
        bundle2.putString("viewType", this.fragment.viewModel().getViewType().getKey());
        if (this.fragment.viewModel().getViewType() == EvveFenViewType.SHAKEN) {
            NavController navController = NavHostFragment.findNavController(this.fragment);
            // A NavHostController is popped through the NavigationController helper, and any other
            // controller is popped directly.
            if (!(navController instanceof NavHostController)) {
                navController.popBackStack();
            } else {
                NavigationController.popBackStack((NavHostController) navController);
            }
            this.fragment.viewModel().onNavigated();
            return Unit.INSTANCE;
        }
        if (this.fragment.viewModel().getViewType() == EvveFenViewType.FIRST) {
            // For example, temporarySsFlg 0 with view type DELETE sends a bundle holding viewType
            // = DELETE.getKey() to action_evvefen_delete_finish; every view type other than FIRST,
            // DELETE and SHAKEN goes to action_evvefen_register_finish.
            NavHostFragment.findNavController(this.fragment).navigate(R.id.action_evvefen_first_register_finish, bundle2, null);
        } else if (this.fragment.viewModel().getViewType() == EvveFenViewType.DELETE) {
            NavHostFragment.findNavController(this.fragment).navigate(R.id.action_evvefen_delete_finish, bundle2, null);
        } else {
            NavHostFragment.findNavController(this.fragment).navigate(R.id.action_evvefen_register_finish, bundle2, null);
        }
        this.fragment.viewModel().onNavigated();
        return Unit.INSTANCE;
    }
}
