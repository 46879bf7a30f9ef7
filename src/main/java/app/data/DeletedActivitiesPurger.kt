/*
 * Reads every activity row with is_deleting = 1 through a raw Room query, builds an Activity2 from
 * each row by column name, and deletes the rows one by one through the DAO once the cursor is
 * closed. PurgeActivitiesAction runs it inside runInTransaction, so a throw anywhere rolls back
 * the deletes already made and leaves the flagged rows in place.
 */
package app.data

import androidx.room.RoomSQLiteQuery
import app.data.dao.Activity2
import app.data.dao.ActivityRoomDao
import com.melrotor.timetable.database.TimetableDatabase

internal class DeletedActivitiesPurger(
    private val database: TimetableDatabase
) : Runnable {

    override fun run() {
        // The cast gives access to the DAO's database and delete. A DAO of another class throws
        // ClassCastException before anything is read.
        val activityDao = database.activityDao() as ActivityRoomDao
        // Load every activity marked for deletion
        val statement = RoomSQLiteQuery.acquire("select * from activity where is_deleting == 1", 0)
        // The null argument means no cancellation signal. The statement comes from Room's shared
        // pool, which is why the finally block below releases it.
        val cursor = activityDao.database.query(statement, null)
        // The try yields the filled list as its value, and finally closes the cursor and releases
        // the statement even when a column lookup or a read throws.
        val purgedActivities = try {
            // A missing column throws IllegalArgumentException here, which ends the purge before
            // any row is deleted.
            val idIndex = cursor.getColumnIndexOrThrow("id_activity")
            val daysOfWeekIndex = cursor.getColumnIndexOrThrow("days_of_week")
            val labelIndex = cursor.getColumnIndexOrThrow("label")
            val roomIndex = cursor.getColumnIndexOrThrow("room")
            val colorIndexIndex = cursor.getColumnIndexOrThrow("color_index")
            val startHourIndex = cursor.getColumnIndexOrThrow("start_hour")
            val startMinuteIndex = cursor.getColumnIndexOrThrow("start_minute")
            val durationIndex = cursor.getColumnIndexOrThrow("duration_in_minutes")
            val lastAlarmTimestampIndex = cursor.getColumnIndexOrThrow("last_alarm_timestamp")
            val reminderActiveIndex = cursor.getColumnIndexOrThrow("reminder_active")
            val reminderTimerIndex = cursor.getColumnIndexOrThrow("reminder_timer_in_minutes")
            val reminderIsAlarmIndex = cursor.getColumnIndexOrThrow("reminder_is_alarm")
            val notificationRingtoneIndex = cursor.getColumnIndexOrThrow("notification_ringtone_id")
            val alarmRingtoneIndex = cursor.getColumnIndexOrThrow("alarm_ringtone_id")
            val doNotDisturbIndex = cursor.getColumnIndexOrThrow("do_not_disturb")
            val isDeletingIndex = cursor.getColumnIndexOrThrow("is_deleting")
            // Sized from the row count. With no flagged rows the list stays empty and the delete
            // loop below does nothing.
            val activities = ArrayList<Activity2>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val daysOfWeek = cursor.getString(daysOfWeekIndex)
                val label = cursor.getString(labelIndex)
                val room = cursor.getString(roomIndex)
                val colorIndex = cursor.getInt(colorIndexIndex)
                val startHour = cursor.getInt(startHourIndex)
                val startMinute = cursor.getInt(startMinuteIndex)
                val durationInMinutes = cursor.getInt(durationIndex)
                val lastAlarmTimestamp = cursor.getLong(lastAlarmTimestampIndex)
                // Flags are stored as integers: 0 is false and any other value is true.
                val reminderActive = cursor.getInt(reminderActiveIndex) != 0
                val reminderTimerInMinutes = cursor.getInt(reminderTimerIndex)
                val reminderIsAlarm = cursor.getInt(reminderIsAlarmIndex) != 0
                val notificationRingtoneId = cursor.getInt(notificationRingtoneIndex)
                val alarmRingtoneId = cursor.getInt(alarmRingtoneIndex)
                val doNotDisturb = cursor.getInt(doNotDisturbIndex) != 0
                val isDeleting = cursor.getInt(isDeletingIndex) != 0
                activities.add(Activity2(id, daysOfWeek, label, room, colorIndex, startHour, startMinute,
                        durationInMinutes, lastAlarmTimestamp, reminderActive, reminderTimerInMinutes,
                        reminderIsAlarm, notificationRingtoneId, alarmRingtoneId, doNotDisturb, isDeleting))
            }
            activities
        } finally {
            cursor.close()
            statement.release()
        }
        for (purged in purgedActivities) {
            activityDao.delete(purged)
            // updateTimestamp runs once per deleted activity: three flagged rows give three calls,
            // and an empty list gives none.
            database.updateTimestampDao().updateTimestamp()
        }
    }
}
