package bindings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.lantera.R

/**
 * メーカーの一覧の 1 行（maker_item_row）のビュー：選択の印とメーカー名。
 */
class MakerItemRowBinding private constructor(val root: View, val radioImage: ImageView, val makerName: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View): MakerItemRowBinding =
            MakerItemRowBinding(view, view.findViewById(R.id.radioImage), view.findViewById(R.id.makerName))
    }
}
