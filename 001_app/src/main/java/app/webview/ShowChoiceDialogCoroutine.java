/*
 * Coroutine body that shows an untitled two-button confirmation dialog with the given message on
 * the host fragment.
 */
package app.webview;

import android.app.AlertDialog;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ShowChoiceDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseFragment host;
	/**
	 * Attached to the positive button, labelled 戻る (back); clicking it only closes the dialog.
	 */
	public final NoOpClickListener positiveListener;
	/**
	 * Attached to the negative button, labelled はい (yes).
	 */
	public final CallbackClickListener negativeListener;
	public final String message;

	public ShowChoiceDialogCoroutine(BaseFragment host, NoOpClickListener positiveListener, CallbackClickListener negativeListener, String message, Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.message = message;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new ShowChoiceDialogCoroutine(host, positiveListener, negativeListener, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowChoiceDialogCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// A null title leaves the dialog without a title area. With cancel disabled, the dialog
		// closes only through one of its two buttons, and requireContext throws if the fragment is
		// detached.
		new AlertDialog.Builder(host.requireContext()).setTitle(null).setPositiveButton("戻る", positiveListener).setNegativeButton("はい", negativeListener).setMessage(message).setCancelable(false).show();
		return Unit.INSTANCE;
	}

}
