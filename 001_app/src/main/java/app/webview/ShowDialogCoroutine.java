package app.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import results.ResultUtils;

/**
 * Shows a non-cancelable dialog with title, message and one positive button, so that button is the
 * only way to close it.
 */
public final class ShowDialogCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseFragment host;
	public final String title;
	public final String positiveLabel;
	public final DialogInterface.OnClickListener listener;
	public final String message;

	public ShowDialogCoroutine(BaseFragment host, String title, String positiveLabel, DialogInterface.OnClickListener listener, String message, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.title = title;
		this.positiveLabel = positiveLabel;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new ShowDialogCoroutine(host, title, positiveLabel, listener, message, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ShowDialogCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// requireContext needs the host attached here; ShowAlertCoroutine does the same for a
		// ViewModelFragment host.
		new AlertDialog.Builder(host.requireContext()).setTitle(title).setPositiveButton(positiveLabel, listener).setMessage(message).setCancelable(false).show();
		return Unit.INSTANCE;
	}

}
