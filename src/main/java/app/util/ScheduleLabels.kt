/*
 * Turns selected weekdays and weeks into one localized summary string. Each function returns a
 * fixed resource for an empty or complete selection, a single name for one entry, and otherwise a
 * comma-joined list.
 */
package app.util

import android.content.Context
import app.data.join.Week
import com.melrotor.timetable.R
import java.util.Calendar

object ScheduleLabels {

    fun formatDays(context: Context, days: ArrayList<Int>): String {
        return when {
            days.size == 0 -> {
                context.getString(R.string.error_select_one_or_more_day)
            }
            days.size == 1 -> {
                val calendar: Calendar = Calendar.getInstance()
                // Entries are Calendar.DAY_OF_WEEK values, so setting that field moves the
                // calendar to that weekday for the formatter; a null formatter yields an empty
                // name.
                calendar.set(Calendar.DAY_OF_WEEK, days[0])
                context.getString(R.string.day_s, DateFormatter.dateFormatWeekday?.format(calendar.time) ?: "")
            }
            // Only the count is checked, so seven entries give the all-days text even if some
            // repeat.
            days.size == 7 -> {
                context.getString(R.string.all_days)
            }
            else -> {
                val calendar: Calendar = Calendar.getInstance()
                val labels = StringBuilder()
                days.forEach {
                    calendar.set(Calendar.DAY_OF_WEEK, it)
                    val s = DateFormatter.dateFormatWeekday?.format(calendar.time) ?: ""
                    labels.append("${s}, ")
                }
                // Drops the trailing ", " left by the loop: "A, B, " has length 6, removeRange(4,
                // 6) leaves "A, B".
                val s = labels.toString().removeRange(labels.length - 1 - 1, labels.length)
                context.getString(R.string.days_s, s)
            }
        }
    }

    fun formatWeeks(context: Context, weeks: ArrayList<Week>, allWeeks: ArrayList<Week>): String {
        return when {
            // This check runs before the empty check, so with an empty allWeeks an empty selection
            // yields the all-weeks text, not the error.
            weeks.size == allWeeks.size -> {
                context.getString(R.string.all_weeks)
            }
            weeks.size == 0 -> {
                context.getString(R.string.error_select_one_or_more_week)
            }
            weeks.size == 1 -> {
                context.getString(R.string.week_s, weeks[0].label)
            }
            else -> {
                val labels = StringBuilder()
                weeks.forEach {
                    labels.append("${it.label}, ")
                }
                val s = labels.toString().removeRange(labels.length - 1 - 1, labels.length)
                context.getString(R.string.weeks_s, s)
            }
        }
    }
}
