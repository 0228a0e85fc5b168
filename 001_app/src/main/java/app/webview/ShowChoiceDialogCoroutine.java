package app.webview;

import android.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import results.ResultUtils;

/**
 * Non-cancelable yes/back confirmation with no title, built from the host's context.
 */
public final class ShowChoiceDialogCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseFragment host;
	public final NoOpClickListener positiveListener;
	public final CallbackClickListener negativeListener;
	public final String message;

	public ShowChoiceDialogCoroutine(BaseFragment host, NoOpClickListener positiveListener, CallbackClickListener negativeListener, String message, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.message = message;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new ShowChoiceDialogCoroutine(host, positiveListener, negativeListener, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowChoiceDialogCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// The affirmative label はい ("yes") sits on the negative button, so its listener gets
		// BUTTON_NEGATIVE; 戻る ("back") is the positive one and only closes.
		new AlertDialog.Builder(host.requireContext()).setTitle(null).setPositiveButton("戻る", positiveListener).setNegativeButton("はい", negativeListener).setMessage(message).setCancelable(false).show();
		return Unit.INSTANCE;
	}

}
