/*
 * Holds a reminder's settings (on/off state, alarm or notification choice, ringtone ids, lead time
 * in minutes) and maps that state to an icon.
 */
package app.reminder

import android.content.Context
import android.graphics.drawable.Drawable
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication

data class Reminder(
        var reminderIsActive: Boolean,
        var reminderIsAlarm: Boolean,
        var notificationRingtoneId: Int,
        var alarmRingtoneId: Int,
        var reminderTimerInMinutes: Int
) {
    /**
     * Returns null for an inactive reminder; otherwise the alarms-and-notifications icon when both
     * application checks pass, else the alarm-off icon.
     */
    fun getIcon(context: Context): Drawable? {
        return if (reminderIsActive) {
            return if (TimetableApplication.areNotificationChannelsEnabled(context)
                    && TimetableApplication.isRemindersEnabled(context)) {
                context.getDrawable(R.drawable.ic_alarms_and_notifications_24dp)
            } else {
                context.getDrawable(R.drawable.ic_alarm_off_24dp)
            }
        } else {
            null
        }
    }
}
