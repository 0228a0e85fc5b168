package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import results.ResultUtils;

/**
 * Shows the message with no title and a single "OK" button.
 */
public final class ShowOkDialogCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseFragment host;
	public final String message;

	public ShowOkDialogCoroutine(BaseFragment host, String message, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.message = message;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new ShowOkDialogCoroutine(host, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowOkDialogCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// The title is null, so only the message and the button appear; the click goes to
		// FinishClickListener with the host and 1.
		host.showDialog(null, message, "OK", new FinishClickListener(host, 1));
		return Unit.INSTANCE;
	}

}
