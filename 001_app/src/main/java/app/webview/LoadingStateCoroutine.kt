/*
 * Waits 50 ms, then shows or dismisses the fragment's loading dialog according to isLoading.
 */
package app.webview

import kotlinx.coroutines.delay

suspend fun loadingStateCoroutine(isLoading: Boolean, fragment: BaseFragment) {
    delay(50)
    if (isLoading)
        fragment.showLoading()
    else
        fragment.dismissLoading()
}
