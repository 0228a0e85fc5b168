package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import navigation.FragmentUtils;
import results.ResultUtils;

/**
 * Navigates the host fragment to a fixed destination id, with no arguments and no navigation
 * options.
 */
public final class ShowNoticeCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseWebFragment host;

	public ShowNoticeCoroutine(BaseWebFragment host, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new ShowNoticeCoroutine(host, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		// Runs on a fresh copy from create; with no suspension point, Unit is returned directly.
		return ((ShowNoticeCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		FragmentUtils.findNavController(host).navigate(2131362258, null, null);
		return Unit.INSTANCE;
	}

}
