package jp.co.lantera.ui.view

import androidx.fragment.app.Fragment

/**
 * メンテナンス中の画面。詳細のボタン（app.callbacks.LambdaDispatcher の 5）はお知らせのページをブラウザで開く。
 */
class MaintenanceFragment : Fragment()
