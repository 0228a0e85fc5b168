package app.webview

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * 逆コンパイル形の SuspendLambda（*Coroutine.java：SuspendLambda を継ぎ Function2 を実装）を、launch のブロックの型で見る。
 */
@Suppress("UNCHECKED_CAST")
internal fun Any.asBlock() = this as suspend CoroutineScope.() -> Unit

/** SuspendLambda を呼び出し元のコルーチンの中で走らせる */
internal suspend fun runLambda(lambda: Any) = coroutineScope { lambda.asBlock()(this) }

/** タイトル・メッセージとボタン一つのダイアログ（ShowDialogCoroutine） */
suspend fun BaseFragment.showDialogCoroutine(
    positiveLabel: String,
    listener: DialogInterface.OnClickListener?,
    message: String,
    title: String?,
) = runLambda(ShowDialogCoroutine(this, title, positiveLabel, listener, message, null))

/** 「戻る」「はい」の確かめのダイアログ（ShowChoiceDialogCoroutine：ボタンの文字はそちらが持つ） */
@Suppress("UNUSED_PARAMETER")
suspend fun BaseFragment.showChoiceDialogCoroutine(
    message: String,
    positiveLabel: String,
    negativeLabel: String,
    positiveListener: NoOpClickListener,
    negativeListener: CallbackClickListener,
) = runLambda(ShowChoiceDialogCoroutine(this, positiveListener, negativeListener, message, null))
