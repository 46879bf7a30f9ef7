/*
 * Builds a MainActivity intent carrying an action tag, the weekday and two values taken from an
 * element.
 */
package app.screens.element.details.alarm

import android.content.Context
import android.content.Intent
import app.element.TimetableElement
import com.melrotor.timetable.screens.MainActivity
import java.util.Calendar

object AlarmIntents {
    /**
     * Opens the element's edit screen on the given day through MainActivity; the id is the one the
     * edit screens take, as BaseEditActivity passes it.
     */
    fun buildElementIntent(context: Context, calendar: Calendar, element: TimetableElement) =
            Intent(context, MainActivity::class.java).apply {
                putExtra("launched_for", "action_open_activity")
                // The Calendar weekday, 1 for Sunday through 7 for Saturday.
                putExtra("dayOfWeek", calendar[Calendar.DAY_OF_WEEK])
                putExtra("kindOfElement", element.room)
                putExtra("id", element.lastAlarmTimestamp)
            }
}
