/*
 * Formats dates relative to today and minute counts as hours:minutes. The DateFormat fields start
 * null and are assigned from outside; formatRelativeDate dereferences dateFormatLongDay with !!,
 * so that field must be set before any past or distant date is formatted.
 */
package app.util

import android.content.Context
import app.timetable.view.CalendarUtils
import com.melrotor.timetable.R
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {
    var dateFormatShort: DateFormat? = null
    var dateFormatShortWeekday: DateFormat? = null
    var dateFormatWeekday: DateFormat? = null
    var dateFormatLongDay: DateFormat? = null
    var dateFormatWeekdayAndDay: DateFormat? = null
    var dateFormatYear: DateFormat? = null
    var dateFormatSameDay: DateFormat? = null

    /**
     * Truncates today, the target and the comparison days to midnight, then checks the cases in
     * order, so the first match wins.
     */
    fun formatRelativeDate(context: Context, date: Date): String {
        val todayCalendar = Calendar.getInstance().apply {
            time = Date()
            CalendarUtils.resetToStartOfDay(this)
        }
        val dateCalendar = Calendar.getInstance().apply {
            time = date
            CalendarUtils.resetToStartOfDay(this)
        }
        val tomorrowCalendar = (todayCalendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        val nextWeekCalendar = (todayCalendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 7) }

        val dateText = when {
            // Any earlier day gets the long format; because of the truncation, an earlier hour
            // today still counts as today.
            dateCalendar.time < todayCalendar.time -> formatLongDay(date)
            dayKey(dateCalendar) == dayKey(todayCalendar) -> context.getString(R.string.today)
            dayKey(dateCalendar) == dayKey(tomorrowCalendar) -> context.getString(R.string.tomorrow)
            // Dates two to seven days ahead show the weekday. Across a year end it still works:
            // today Dec 30, 2023 gives next week key 2024006, and Jan 2, 2024 has key 2024002,
            // which is smaller.
            dayKey(dateCalendar) <= dayKey(nextWeekCalendar) -> context.getString(R.string.next_s, dateFormatWeekday?.format(date).toString())
            else -> formatLongDay(date)
        }

        return dateText
    }

    // Orders calendar days, also across years
    private fun dayKey(calendar: Calendar): Int =
            calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)

    private fun formatLongDay(date: Date): String = dateFormatLongDay!!.format(date)

    /**
     * Counts whole hours by subtracting 60 repeatedly, e.g. 135 gives 2:15; any value under 60
     * leaves hours at 0.
     */
    fun formatDuration(minutes: Int): String {
        var remainingMinutes = minutes
        var hours = 0L
        while (remainingMinutes >= 60) {
            remainingMinutes -= 60
            hours++
        }
        return String.format(Locale.getDefault(), "%d:%02d", hours, remainingMinutes)
    }
}
