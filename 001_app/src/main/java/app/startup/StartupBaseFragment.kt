package app.startup

import app.webview.BaseFragment

/**
 * 初回起動の規約同意の画面（AgreementFragment）の基底。
 */
abstract class StartupBaseFragment : BaseFragment()
