package app.rennoria

import android.os.Bundle
import androidx.navigation.NavDirections
import app.home3.EvveFenViewType
import jp.co.lantera.R

/**
 * 給油クーポンの画面から SS 検索（EvveFen、給油から開いた形 viewType "2"）へ進む。My SS 選択ダイアログの SS 検索ボタン
 * （RennoRiaSubmitAction）が使う。
 */
class RennoRiaDirections : NavDirections {
    override fun getActionId(): Int = R.id.action_rennoRia_to_evveFen

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("viewType", EvveFenViewType.REFUEL.key)
        return result
    }
}
