/*
 * Coroutine body that opens a URL as a VIEW intent. The fragment's navigation graph gets the first
 * chance to handle it as a deep link, and only when no destination matches is the intent sent out
 * to another activity.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.ResultKt;

public final class OpenUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final String url;
	public final BaseWebFragment host;

	public OpenUrlCoroutine(BaseWebFragment host, Continuation continuation, String url) {
		super(2, continuation);
		this.url = url;
		this.host = host;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new OpenUrlCoroutine(host, continuation, url);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((OpenUrlCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// Uri.parse does not validate, so a malformed URL still reaches both steps below.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		// Let the navigation graph handle the link first, otherwise hand it to another app
		if (!NavHostFragment.findNavController(host).handleDeepLink(intent)) {
			try {
				// Only ActivityNotFoundException is caught; any other failure from startActivity
				// propagates out of the coroutine.
				host.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can open this link; leave the page as it is.
			}
		}
		return Unit.INSTANCE;
	}

}
