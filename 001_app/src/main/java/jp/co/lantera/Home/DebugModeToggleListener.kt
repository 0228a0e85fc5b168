/*
 * Flips the app-wide debug mode flag after ten clicks on the attached view and announces the
 * switch with a centred toast.
 */
package jp.co.lantera.Home

import android.view.Gravity
import android.view.View
import android.widget.Toast

import jp.co.lantera.common.AppInfomation

/**
 * デバッグモード切り替えリスナー
 */
class DebugModeToggleListener(val fragment: HomeFragment): View.OnClickListener {

    /**
     * Clicks still needed. It is reset to 10 after each toggle, so every tenth click toggles.
     */
    var count = 10

    override fun onClick(v: View?) {
        count--
        if (count == 0) {
            val toast = Toast.makeText(
                fragment.context,
                "デバッグモード切り替え",
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0);
                AppInfomation.isDebugMode = !AppInfomation.isDebugMode
                show()
            }
            count = 10;
        }
    }
}
