/*
 * Coroutine body that moves the host fragment's navigation controller to a fixed destination with
 * no arguments and default navigation options.
 */
package app.webview;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.ResultKt;

public final class ShowNoticeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseWebFragment host;

	public ShowNoticeCoroutine(BaseWebFragment host, Continuation continuation) {
		super(2, continuation);
		this.host = host;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new ShowNoticeCoroutine(host, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowNoticeCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// Null options mean no custom animations and no back-stack popping, so running this twice
		// pushes the destination twice. findNavController throws if the host has no navigation
		// host.
		NavHostFragment.findNavController(host).navigate(2131362258, null, null);
		return Unit.INSTANCE;
	}

}
