/*
 * Replaces the most common time with today at startHour whenever all cycle activities are breaks,
 * including when there are none, since all() is true on an empty list; otherwise it defers to the
 * editor.
 */
package app.week.cycle

import app.cycle.activity.list.CycleScheduleEditor
import app.timetable.view.CalendarUtils
import java.util.Calendar

class StartHourCalendarCycle : CycleScheduleEditor() {

    var startHour: Int = 0

    override fun getMostCommonTime(): Calendar {
        /* may override the most common time parameter */
        return if(cycleActivities.all { it.isBreak }) {
            val calendar = Calendar.getInstance()
            CalendarUtils.resetToStartOfDay(calendar)
            calendar.set(Calendar.HOUR_OF_DAY, startHour)
            calendar
        } else {
            super.getMostCommonTime()
        }
    }
}
