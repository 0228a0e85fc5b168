/*
 * Coroutine body that calls a named JavaScript function in the host fragment's WebView with a key
 * and three values, but only when the loaded page passes the app-page check. invoke makes a fresh
 * instance through create and runs invokeSuspend once; that body never suspends and returns Unit.
 */
package app.webview;

import jp.co.lantera.common.FuncKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class CallJsFunctionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final BaseWebFragment host;
	public final String jsFunction;
	public final String jsKey;
	public final String jsArg1;
	public final String jsArg2;
	public final String jsArg3;

	public CallJsFunctionCoroutine(BaseWebFragment host, String jsFunction, String jsKey, String jsArg1, String jsArg2, String jsArg3, Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.jsFunction = jsFunction;
		this.jsKey = jsKey;
		this.jsArg1 = jsArg1;
		this.jsArg2 = jsArg2;
		this.jsArg3 = jsArg3;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new CallJsFunctionCoroutine(host, jsFunction, jsKey, jsArg1, jsArg2, jsArg3, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((CallJsFunctionCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		// Only the app's own pages get the session and key.
		if (!FuncKt.isAppPage(host.getWebView().getUrl())) {
			return Unit.INSTANCE;
		}
		// The call text takes the form f("key","a,b,c"): the key is one string argument, and the
		// three values are joined with commas inside a second one. jsFunction is inserted as is,
		// without escaping.
		host.getWebView().evaluateJavascript(new StringBuilder().append(jsFunction).append("(\"")
				.append(escapeJsString(jsKey)).append("\",\"").append(escapeJsString(jsArg1)).append(",").append(escapeJsString(jsArg2)).append(",").append(escapeJsString(jsArg3)).append("\")").toString(), new EvaluateResultCallback());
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
