package app.startup

import androidx.fragment.app.DialogFragment

/**
 * プライバシーポリシーの更新のダイアログ。ボタン（app.callbacks.LambdaDispatcher の 11）で閉じ、
 * ビューモデルは既定のファクトリ（app.exception.ActionLambda の 22）で作る。
 */
class PrivacyDialogFragment : DialogFragment()
