package app.board.drag

import app.timetable.day.TimetableView
import app.timetable.hourblock.HourBlockView

interface DayFragmentView : TimetableView{

    fun showContent()

    fun hideContent()

    /**
     * DayFragment.onDestroyView skips recycling when this is null.
     */
    fun getHourBlockView(): HourBlockView?

    fun scrollToHour(hour: Int)

}
