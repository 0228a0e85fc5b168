/*
 * Coroutine body that calls a JavaScript function in the host WebView with one single-quoted
 * string argument. The script's result goes to a JsValueCallback built with the launching scope,
 * which create saves on the new instance so invokeSuspend can pass it along.
 */
package app.webview;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class EvaluateScriptCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final String jsFunction;
	public final String argument;
	public final BaseWebFragment host;
	/**
	 * Set only by create; on an instance made directly through the constructor it stays null.
	 */
	public Object scope;

	public EvaluateScriptCoroutine(BaseWebFragment host, String jsFunction, String argument, Continuation continuation) {
		super(2, continuation);
		this.host = host;
		this.jsFunction = jsFunction;
		this.argument = argument;
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		EvaluateScriptCoroutine coroutine = new EvaluateScriptCoroutine(host, jsFunction, argument, continuation);
		coroutine.scope = scope;
		return coroutine;
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((EvaluateScriptCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(result);
		CoroutineScope scope = (CoroutineScope) this.scope;
		// Produces f('value'), and quotes in the value are backslash-escaped so the literal stays
		// closed. For example, it's becomes f('it\'s').
		host.getWebView().evaluateJavascript(new StringBuilder().append(jsFunction).append("('").append(escapeJsString(argument))
				.append("')").toString(), new JsValueCallback(1, scope));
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
