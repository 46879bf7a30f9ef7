/*
 * Base for the add and edit fragments. A FAB press runs hideKeyboard and then the subclass's
 * validate, and results reach the host activity through resultCallback. The formatting helpers
 * turn minute counts and reminder settings into row texts, using this fragment's resources and
 * context.
 */
package app.timetable.view

import androidx.fragment.app.Fragment
import app.alarm.ringtone.NotificationSound
import app.util.DateFormatter
import com.melrotor.timetable.R
import d.a.a.a.alarmpicker.AlarmRingtone
import java.util.Calendar

/**
 * Base of the add/edit pages: the host's FAB validates the page, back asks before losing edits,
 * and results go to the host activity. Also builds the texts of the editor buttons.
 */
abstract class TimetableView : Fragment(), EditActivityHost {

    /**
     * Null when the fragment is detached or its activity does not implement CalendarHelper, so
     * callers reach it with a safe call.
     */
    override val resultCallback: EditActivityHost.CalendarHelper?
        get() = activity as? EditActivityHost.CalendarHelper

    abstract fun getModel(): EditCycleViewModel?
    abstract fun hideKeyboard()
    abstract fun validate()
    open fun onInit() {}

    /**
     * The keyboard is closed first, so it is gone whether validation shows errors or the page
     * finishes.
     */
    override fun onFabClicked() {
        hideKeyboard()
        validate()
    }

    // The minutes after midnight may pass 24 h; the calendar wraps them to the next day.
    private fun formatTime(minutes: Int): String = Calendar.getInstance().let {
        // The calendar is cleared to midnight of today before adding, so only the minute count
        // decides the shown time.
        CalendarUtils.resetToStartOfDay(it)
        it.add(Calendar.MINUTE, minutes)
        DateFormatter.dateFormatSameDay!!.format(it.time)
    }

    /**
     * Formats only the start time; 9:30 becomes 570 minutes past midnight.
     */
    fun formatStartTimeAndDuration(startHour: Int, startMinute: Int) = formatTime(startHour * 60 + startMinute)

    fun formatDuration(durationInMinutes: Int) = DateFormatter.formatDuration(durationInMinutes)

    /**
     * Example: 23:00 plus 120 minutes is 1500 minutes, shown as 01:00 of the next day.
     */
    fun formatEndTime(startHour: Int, startMinute: Int, durationInMinutes: Int) =
        formatTime(startHour * 60 + startMinute + durationInMinutes)

    fun doNotDisturb(isDoNotDisturb: Boolean): String = getString(if (isDoNotDisturb) R.string.on else R.string.off)

    /**
     * An active reminder reads "type, time before, sound"; while reminders or notifications are off
     * in the app it asks to enable them.
     */
    fun reminder(remindersAreEnabled: Boolean, notificationsAreEnabled: Boolean, reminderIsActive: Boolean,
                 reminderIsAlarm: Boolean, notificationRingtoneId: Int, alarmRingtoneId: Int, reminderTimerInMinutes: Int): String {
        // Inactivity is checked first, so a switched-off reminder never asks to enable reminders.
        if (!reminderIsActive) return getString(R.string.no_reminder)
        if (!remindersAreEnabled || !notificationsAreEnabled) return getString(R.string.enable_reminders)
        val hours = reminderTimerInMinutes / 60
        val minutes = reminderTimerInMinutes % 60
        val textHours = if (hours == 1) getString(R.string.one_hour) else getString(R.string.d_hours, hours)
        val textMinutes = if (minutes == 1) getString(R.string.one_minute) else getString(R.string.d_minutes, minutes)
        // Example: 90 gives 1 hour and 30 minutes before, 120 gives 2 hours before, 45 gives 45
        // minutes before, and 0 gives the when-it-starts text.
        val time = when {
            reminderTimerInMinutes == 0 -> getString(R.string.when_it_starts)
            minutes == 0 -> getString(R.string.s_before, textHours)
            hours == 0 -> getString(R.string.s_before, textMinutes)
            else -> getString(R.string.s_and_s_before, textHours, textMinutes)
        }
        return getString(R.string.reminder_type_and_time_and_sound,
            getString(if (reminderIsAlarm) R.string.alarm else R.string.notification), time,
            if (reminderIsAlarm) AlarmRingtone.getRingtoneName(requireContext(), alarmRingtoneId)
            else NotificationSound.getDisplayName(requireContext(), notificationRingtoneId))
    }
}
