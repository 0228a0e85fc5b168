/*
 * Coroutine body that moves the host fragment's navigation controller to a fixed destination,
 * using navigation options supplied by a shared lambda.
 */
package app.webview;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavOptionsBuilderKt;
import kotlin.ResultKt;

public final class ShowMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseWebFragment host;

	public ShowMessageCoroutine(BaseWebFragment host, Continuation continuation) {
		super(2, continuation);
		this.host = host;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		// The first argument is ignored; the new instance captures only the host and the
		// continuation.
		return new ShowMessageCoroutine(host, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowMessageCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// No arguments bundle is passed; the navigation options come from
		// NavOptionsLambda.NAV_OPTIONS_LAMBDA through navOptions.
		NavHostFragment.findNavController(host).navigate(2131362383, null, NavOptionsBuilderKt.navOptions(NavOptionsLambda.Companion.getNAV_OPTIONS_LAMBDA()));
		return Unit.INSTANCE;
	}

}
