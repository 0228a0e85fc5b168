/*
 * Coroutine body that passes the message, an "OK" label and a FinishClickListener to the host's
 * showDialog.
 */
package app.webview;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ShowOkDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseFragment host;
	public final String message;

	public ShowOkDialogCoroutine(BaseFragment host, String message, Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.message = message;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		// Copies the host and message into a fresh instance for the given continuation.
		return new ShowOkDialogCoroutine(host, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowOkDialogCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// The first argument is null, and the listener is built with the host and the value 1;
		// what the click does is decided by FinishClickListener.
		host.showDialog(null, message, "OK", new FinishClickListener(host, 1));
		return Unit.INSTANCE;
	}

}
