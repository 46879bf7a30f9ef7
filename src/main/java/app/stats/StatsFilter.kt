/*
 * Holds the stats filter state: the grouping mode, the chosen tags, the chosen weeks and the seven
 * week days in the calendar's own order.
 */
package app.stats

import app.data.join.Week
import app.timetable.view.CalendarUtils
import java.util.ArrayList
import java.util.Calendar

class StatsFilter {

    var basedOn = BasedOn.TIMETABLE_ELEMENT
    var selectedTags = arrayListOf<String>()
    /**
     * Starts at the calendar's first day of the week and steps one day at a time, so a
     * Monday-first calendar gives [2, 3, 4, 5, 6, 7, 1].
     */
    var weekDays = ArrayList<Int>().apply {
        val cal = Calendar.getInstance()
        CalendarUtils.resetToStartOfWeek(cal)
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
        for (i in 0 until 7) {
            add(cal.get(Calendar.DAY_OF_WEEK))
            cal.add(Calendar.DAY_OF_WEEK, 1)
        }
    }
    var selectedWeeks = arrayListOf<Week>()

    /**
     * Valid only in tag mode, where a tag matches only when it is absent from selectedTags.
     */
    fun doesTagMatchFilter(tag: String): Boolean {
        if (basedOn != BasedOn.TAG)
            throw RuntimeException("StatsFilter : doesTagMathFilter called but basedOn = $basedOn")
        return !selectedTags.contains(tag)
    }

    enum class BasedOn {
        TIMETABLE_ELEMENT, TAG
    }
}
