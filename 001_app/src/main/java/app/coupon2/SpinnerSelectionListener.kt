/*
 * Reacts to spinner selections in one of several ways chosen by mode. Modes 0 to 3 treat target as
 * a SpinnersView, record the picked position on the first, year, month or day spinner's adapter,
 * then call SpinnersView.onSpinnerChanged. Changing the year or month rebuilds the day list and
 * keeps the previous day where it still exists. Any other mode treats target as a ListPopupWindow.
 */
package app.coupon2

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow
import jp.co.lantera.ui.view.customView.SpinnersView
import jp.co.lantera.ui.view.qr.CustomSpinnerAdapter

/**
 * target must match mode: a SpinnersView for modes 0 to 3 and a ListPopupWindow otherwise, or the
 * cast throws ClassCastException.
 */
class SpinnerSelectionListener(val mode: Int, val target: Any) :
  AdapterView.OnItemSelectedListener {

  private fun ignoreFirst(view: AdapterView<*>?) {}
  private fun ignoreSecond(view: AdapterView<*>?) {}
  private fun ignoreThird(view: AdapterView<*>?) {}
  private fun ignoreFourth(view: AdapterView<*>?) {}
  private fun ignoreFifth(view: AdapterView<*>?) {}

  override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    when (mode) {
      0 -> {
        val it = target as SpinnersView
        val adapter = it.firstSpinner.adapter as CustomSpinnerAdapter
        adapter.selectedPosition = pos
        SpinnersView.onSpinnerChanged(it)
      }
      1 -> {
        val it = target as SpinnersView
        val adapter = it.yearSpinner.adapter as CustomSpinnerAdapter
        adapter.selectedPosition = pos
        val i = it.daySpinner.selectedItemId.toInt()
        val list = it.getDayList(it.yearSpinner.selectedItem.toString(), it.monthSpinner.selectedItem.toString())
        it.daySpinner.adapter = it.createAdapter(list)
        // Clamps the old day to the new list; for example, day index 30 with a 28-entry list
        // selects index 27.
        it.daySpinner.setSelection(if (i > list.size - 1) list.size - 1 else i)
        (it.daySpinner.adapter as CustomSpinnerAdapter).selectedPosition = it.daySpinner.selectedItemId.toInt()
        SpinnersView.onSpinnerChanged(it)
      }
      2 -> {
        val it = target as SpinnersView
        val adapter = it.monthSpinner.adapter as CustomSpinnerAdapter
        adapter.selectedPosition = pos
        val i = it.daySpinner.selectedItemId.toInt()
        // Rebuild the day choices for the selected year and month
        val list = it.getDayList(it.yearSpinner.selectedItem.toString(), it.monthSpinner.selectedItem.toString())
        val adapter2 = it.createAdapter(list)
        it.daySpinner.adapter = adapter2
        val day = if (i > list.size - 1) list.size - 1 else i
        it.daySpinner.setSelection(day)
        val adapter3 = it.daySpinner.adapter as CustomSpinnerAdapter
        adapter3.selectedPosition = it.daySpinner.selectedItemId.toInt()
        SpinnersView.onSpinnerChanged(it)
      }
      3 -> {
        val it = target as SpinnersView
        val adapter = it.daySpinner.adapter as CustomSpinnerAdapter
        adapter.selectedPosition = pos
        SpinnersView.onSpinnerChanged(it)
      }
      else -> {
        // A pos of -1 leaves the popup list unchanged.
        if (pos != -1) {
          val it = target as ListPopupWindow
          it.mDropDownList?.setListSelectionHidden(false)
        }
      }
    }
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
  }
}
