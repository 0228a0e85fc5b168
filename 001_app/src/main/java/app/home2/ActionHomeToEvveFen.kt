package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

/**
 * ホームから SS の検索へ（引数なし。viewType "1" を渡す形は ActionHomeToEvveFenEx）。
 */
class ActionHomeToEvveFen : NavDirections {
    override fun getArguments(): Bundle = Bundle()

    override fun getActionId(): Int = R.id.action_home_to_find_s_s
}
