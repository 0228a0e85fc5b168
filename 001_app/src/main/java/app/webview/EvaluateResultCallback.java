/*
 * Result callback for evaluateJavascript that ignores the value the script returns.
 */
package app.webview;

import android.webkit.ValueCallback;

public final class EvaluateResultCallback implements ValueCallback<String> {
	@Override
	public final void onReceiveValue(String result) {
	}
}
