package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import navigation.FragmentUtils;
import options.PreferenceUtils;
import results.ResultUtils;

/**
 * Navigates the host fragment's navigation controller to a fixed destination id.
 */
public final class ShowMessageCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseWebFragment host;

	public ShowMessageCoroutine(BaseWebFragment host, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new ShowMessageCoroutine(host, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowMessageCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// No arguments bundle is passed; the navigation options come from
		// SnackbarMessages.INSTANCE through PreferenceUtils.buildOptions.
		FragmentUtils.findNavController(host).navigate(2131362383, null, PreferenceUtils.buildOptions(SnackbarMessages.INSTANCE));
		return Unit.INSTANCE;
	}

}
