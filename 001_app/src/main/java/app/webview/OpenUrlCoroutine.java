package app.webview;

import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import navigation.FragmentUtils;
import results.ResultUtils;

public final class OpenUrlCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final String url;
	public final BaseWebFragment host;

	/**
	 * Parameter order differs from the fields: continuation comes before url, and create keeps
	 * that order.
	 */
	public OpenUrlCoroutine(BaseWebFragment host, coroutines.Continuation continuation, String url) {
		super(2, continuation);
		this.url = url;
		this.host = host;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new OpenUrlCoroutine(host, continuation, url);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((OpenUrlCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// Uri.parse does not validate, so any string yields an intent; the navigation graph or the
		// receiving app decides whether it is usable.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		// Let the navigation graph handle the link first, otherwise hand it to another app
		if (!FragmentUtils.findNavController(host).handleDeepLink(intent)) {
			// Throws ActivityNotFoundException when no installed app accepts the intent.
			host.startActivity(intent);
		}
		return Unit.INSTANCE;
	}

}
