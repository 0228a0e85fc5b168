package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import java.util.Calendar
import jp.co.lantera.QR.CustomSpinnerAdapter
import jp.co.lantera.R

/**
 * 和暦の日付選択ビュー（元号・年・月・日）
 * show() takes a date such as "令和5年3月12日" or "令和元年3月". A date without a day starts with
 * the day unselected ("--"), so isEmptyDate() is true until one is chosen.
 */
class SpinnersView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        const val EMPTY_DAY = "--"
        const val ERROR_PAST_DATE = "過去の日付は選択できません。"

        /** 元号とその元年の前年（西暦） */
        val ERA_LIST = listOf("令和" to 2018, "平成" to 1988)
    }

    val firstSpinner: Spinner
    val yearSpinner: Spinner
    val monthSpinner: Spinner
    val daySpinner: Spinner

    private var errorCallback: (String) -> Unit = {}

    /**
     * 選択中の日付（"yyyy-MM-dd"）
     * Throws IllegalStateException while no day is chosen.
     */
    val expirationDate: String
        get() {
            if (isEmptyDate()) throw IllegalStateException("date is not selected")
            return String.format("%04d-%02d-%02d", selectedYear(), selectedMonth(), selectedDay())
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_spinners, this)
        firstSpinner = findViewById(R.id.firstSpinner)
        yearSpinner = findViewById(R.id.yearSpinner)
        monthSpinner = findViewById(R.id.monthSpinner)
        daySpinner = findViewById(R.id.daySpinner)

        firstSpinner.adapter = createAdapter(ERA_LIST.map { it.first }.toMutableList())
        // 元号ごとに元年から31年まで
        yearSpinner.adapter = createAdapter((1..31).map { if (it == 1) "元" else it.toString() }.toMutableList())
        monthSpinner.adapter = createAdapter((1..12).map { it.toString() }.toMutableList())
        daySpinner.adapter = createAdapter(getDayList(selectedYear(), 1))
    }

    /**
     * 日付を表示し、選択が変わるたびに検証結果（エラーがなければ空文字）をcallbackに渡す
     */
    fun show(date: String, callback: (String) -> Unit) {
        errorCallback = callback
        Regex("(\\D+?)(元|\\d+)年(\\d+)月(?:(\\d+)日)?").find(date)?.let { match ->
            val era = ERA_LIST.indexOfFirst { it.first == match.groupValues[1] }
            if (era >= 0) setSelection(firstSpinner, era)
            val year = if (match.groupValues[2] == "元") 1 else match.groupValues[2].toInt()
            setSelection(yearSpinner, year - 1)
            setSelection(monthSpinner, match.groupValues[3].toInt() - 1)
            daySpinner.adapter = createAdapter(getDayList(selectedYear(), selectedMonth()))
            // 日がない場合は未選択（"--"）のまま
            if (match.groupValues[4] != "") setSelection(daySpinner, match.groupValues[4].toInt())
        }

        firstSpinner.onItemSelectedListener = SelectionListener(false)
        yearSpinner.onItemSelectedListener = SelectionListener(true)
        monthSpinner.onItemSelectedListener = SelectionListener(true)
        daySpinner.onItemSelectedListener = SelectionListener(false)
        onSpinnerChanged()
    }

    /**
     * 日が選択されていないか
     */
    fun isEmptyDate(): Boolean {
        return daySpinner.selectedItem == null || daySpinner.selectedItem.toString() == EMPTY_DAY
    }

    /**
     * 指定した年月の日の一覧（先頭は未選択）
     */
    fun getDayList(year: Int, month: Int): MutableList<String> {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        val max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (listOf(EMPTY_DAY) + (1..max).map { it.toString() }).toMutableList()
    }

    fun createAdapter(list: MutableList<String>): CustomSpinnerAdapter {
        return CustomSpinnerAdapter(context, android.R.layout.simple_spinner_item, list)
    }

    private fun setSelection(spinner: Spinner, position: Int) {
        if (position < 0 || position >= spinner.adapter.count) return
        spinner.setSelection(position)
        (spinner.adapter as CustomSpinnerAdapter).currentPosition = position
    }

    private fun selectedYear(): Int {
        val base = ERA_LIST[firstSpinner.selectedItemPosition.coerceAtLeast(0)].second
        return base + yearSpinner.selectedItemPosition.coerceAtLeast(0) + 1
    }

    private fun selectedMonth(): Int = monthSpinner.selectedItemPosition.coerceAtLeast(0) + 1

    private fun selectedDay(): Int = daySpinner.selectedItemPosition

    /**
     * 選択変更時の検証
     * A chosen date before today gives ERROR_PAST_DATE; otherwise the callback gets "".
     */
    private fun onSpinnerChanged() {
        var message = ""
        if (!isEmptyDate()) {
            val selected = Calendar.getInstance()
            selected.clear()
            selected.set(selectedYear(), selectedMonth() - 1, selectedDay())
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            if (selected.before(today)) message = ERROR_PAST_DATE
        }
        errorCallback(message)
    }

    /**
     * @param rebuildDay 年・月が変わった場合は日の一覧を作り直す（選択中の日は範囲内に収める）
     */
    private inner class SelectionListener(private val rebuildDay: Boolean) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            (parent?.adapter as? CustomSpinnerAdapter)?.currentPosition = position
            if (rebuildDay) {
                val day = daySpinner.selectedItemPosition
                val list = getDayList(selectedYear(), selectedMonth())
                if (list.size != daySpinner.adapter.count) {
                    daySpinner.adapter = createAdapter(list)
                    setSelection(daySpinner, if (day > list.size - 1) list.size - 1 else day)
                }
            }
            onSpinnerChanged()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
