/*
 * Coroutine body that shows a one-button, non-cancelable alert dialog on a BaseFragment with the
 * given title, button label, listener and message. Its body matches the alert coroutine that takes
 * a ViewModelFragment.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ShowDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseFragment host;
	public final String title;
	public final String positiveLabel;
	/**
	 * Runs when the only button is clicked; the dialog is dismissed after it returns.
	 */
	public final DialogInterface.OnClickListener listener;
	public final String message;

	public ShowDialogCoroutine(BaseFragment host, String title, String positiveLabel, DialogInterface.OnClickListener listener, String message, Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.title = title;
		this.positiveLabel = positiveLabel;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new ShowDialogCoroutine(host, title, positiveLabel, listener, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowDialogCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// With cancel disabled, back presses and outside touches do not dismiss the dialog.
		// requireContext throws IllegalStateException if the fragment has no context, so launch
		// this only while the host is attached.
		new AlertDialog.Builder(host.requireContext()).setTitle(title).setPositiveButton(positiveLabel, listener).setMessage(message).setCancelable(false).show();
		return Unit.INSTANCE;
	}

}
