package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import results.ResultUtils;

/**
 * Suspend lambda that calls a named JavaScript function in the host's WebView; there is no
 * suspension point, so it runs to completion at once.
 */
public final class CallJsFunctionCoroutine extends lambdas.SuspendLambda implements Function2 {
	public final BaseWebFragment host;
	public final String jsFunction;
	public final String jsKey;
	public final String jsArg1;
	public final String jsArg2;
	public final String jsArg3;

	public CallJsFunctionCoroutine(BaseWebFragment host, String jsFunction, String jsKey, String jsArg1, String jsArg2, String jsArg3, coroutines.Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.jsFunction = jsFunction;
		this.jsKey = jsKey;
		this.jsArg1 = jsArg1;
		this.jsArg2 = jsArg2;
		this.jsArg3 = jsArg3;
	}

	@Override
	public final coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
		return new CallJsFunctionCoroutine(host, jsFunction, jsKey, jsArg1, jsArg2, jsArg3, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		// Each invocation runs on a fresh copy built by create, so the captured arguments are
		// reused unchanged.
		return ((CallJsFunctionCoroutine) create((scopes.CoroutineScope) scope, (coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(result);
		// Every argument is escaped before it goes between the double quotes, and the script's
		// result is discarded.
		host.getWebView().evaluateJavascript(com.newrelic.agent.android.ndk.a_2.j(new StringBuilder().append(jsFunction).append("(\"")
				.append(escapeJsString(jsKey)).append("\",\"").append(escapeJsString(jsArg1)).append(",").append(escapeJsString(jsArg2)).append(","), escapeJsString(jsArg3), "\")"), new EvaluateResultCallback());
		return Unit.INSTANCE;
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '"' || c == '\'') {
				escaped.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
