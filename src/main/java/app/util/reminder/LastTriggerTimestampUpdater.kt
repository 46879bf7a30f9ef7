/*
 * Writes the current time as the element's last reminder trigger, choosing the table by its room
 * string.
 */
package app.util.reminder

import android.content.Context
import app.element.TimetableElement
import com.melrotor.timetable.database.TimetableDatabase

/**
 * Stores, on construction, the time at which the element's reminder was last triggered.
 */
class LastTriggerTimestampUpdater(context: Context, timetableElement: TimetableElement) {
    init {
        val dao = TimetableDatabase.getInstance(context)
        // A room other than these two strings matches no branch, so nothing is written.
        when (timetableElement.room) {
            "activity" -> dao.activityDao().updateLastAlarmTimestamp(timetableElement.uniqueId, System.currentTimeMillis())
            "cycle_element" -> dao.cycleActivityDao().updateAlarm(timetableElement.uniqueId, System.currentTimeMillis())
        }
    }
}
