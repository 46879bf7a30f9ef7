package app.board.drag

import app.timetable.day.TimetableView
import app.timetable.hourblock.HourBlockView

interface DayFragmentView : TimetableView{

    fun showContent()

    fun hideContent()

    /**
     * DayFragment.t1 skips recycling when this is null.
     */
    val scrollView: HourBlockView?

    fun scrollToHour(hour: Int)

}
