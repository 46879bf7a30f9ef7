package com.melrotor.timetable.worker

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import d.a.a.timetable.DnDTimetableElement
import app.element.TimetableElement
import app.timetable.view.CalendarUtils
import app.timetable.core.util.DoNotDisturbHelper
import app.data.join.Week
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.receiver.DoNotDisturbReceiver
import java.util.Calendar

/**
 * Picks the nearest break that has not ended across the stored weeks, and keeps Do Not Disturb and
 * its two alarms (1666 to turn it on, 1667 to reschedule) in line with it.
 */
class DoNotDisturbWorker(
        context: Context,
        workerParams: WorkerParameters
) : Worker(context, workerParams) {
    val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun doWork(): Result {
        // Below API 23 nothing is done, not even cancelling the alarms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Result.success()
        }

        // Cancel alarms that may exist
        alarmManager.cancel(
                Intent(applicationContext, DoNotDisturbReceiver::class.java).apply {
                    this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_do_not_disturb"
                }.let {
                    // Request code and action must equal those used when the alarm was set. Cancel
                    // only matches a PendingIntent with the same request code and an Intent that
                    // filterEquals the original.
                    PendingIntent.getBroadcast(
                            applicationContext, 1666, it, PendingIntent.FLAG_UPDATE_CURRENT)
                })

        alarmManager.cancel(
                Intent(applicationContext, DoNotDisturbReceiver::class.java).apply {
                    this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_reschedule"
                }.let {
                    PendingIntent.getBroadcast(
                            applicationContext, 1667, it, PendingIntent.FLAG_UPDATE_CURRENT)
                })

        // Create a few variables
        var alarm: DnDTimetableElement? = null
        val currentTimetableCalendar: Calendar = Calendar.getInstance()
        // This calendar is never reset between weeks. Each pass of the day loop moves it seven
        // days, so the n-th stored week is matched to the n-th calendar week from the current one.
        CalendarUtils.resetToStartOfWeek(currentTimetableCalendar)
        // The day loop stops when the day of week comes back to firstDayOfWeek, so it has to start
        // on it to cover all seven days once.
        currentTimetableCalendar[Calendar.DAY_OF_WEEK] = currentTimetableCalendar.firstDayOfWeek

        // Loop through all weeks
        for (week: Week in TimetableDatabase.getInstance(applicationContext).getWeekDao().getAll()) {
            // Load the activities in the week
            week.firstDayOfWeek = currentTimetableCalendar
            // The closest start restarts at Long.MAX_VALUE for every week. The week loop ends at
            // the first week that yields a candidate, so later weeks never compete with it.
            week.loadActivities(applicationContext)

            // Current time in millis
            val now = System.currentTimeMillis()
            // Closest start time to now, indicating when to fire the alarm
            var closestAlarmStartTimeInMillis: Long = Long.MAX_VALUE

            // Get all the activities for the current day and loop through them
            days@ do {
                // Elements are indexed by the Calendar day constant (SUNDAY = 1 to SATURDAY = 7),
                // and only breaks are considered.
                for (element: TimetableElement in week.activitiesByDay[currentTimetableCalendar[Calendar.DAY_OF_WEEK]].filter { it.isBreak }) {
                    // Set the currentStartTime and currentEndTime relative to the calendar day
                    element.setCurrentStartTime(currentTimetableCalendar)

                    // If the element has started and not ended yet, use it and stop looking through the days
                    if (element.currentStartDate.time <= now && element.currentEndTimeInMillis > now) {
                        alarm = DnDTimetableElement(
                                element.label,
                                Calendar.getInstance().also { it.time = element.currentStartDate },
                                Calendar.getInstance().also { it.time = element.currentEndDate },
                                element
                        )
                        // Break out of the days loop
                        break@days
                    }

                    // Else if the end of the element has not been reached and the element
                    // start time is closer to now, change the alarm.
                    else if (element.currentEndTimeInMillis > now && element.currentStartDate.time < closestAlarmStartTimeInMillis) {
                        // Keeps the earliest start among breaks that have not ended, which
                        // includes one already running. At 10:00, a 9:30–10:30 break wins over an
                        // 11:00–12:00 one.
                        closestAlarmStartTimeInMillis = element.currentStartDate.time
                        alarm = DnDTimetableElement(
                                element.label,
                                Calendar.getInstance().also { it.time = element.currentStartDate },
                                Calendar.getInstance().also { it.time = element.currentEndDate },
                                element
                        )
                    }
                }

                // Increment the day, rinse and repeat until the start of a week,
                // at which time we stop looping through the days, since we already
                // looped through each day of the week once
                currentTimetableCalendar.add(Calendar.DAY_OF_WEEK, 1)
            } while (currentTimetableCalendar[Calendar.DAY_OF_WEEK] != currentTimetableCalendar.firstDayOfWeek)

            // Check if an alarm has been found
            if (alarm != null) {
                // Break out of the weeks loop
                break
            }
        }

        // A start at or before this moment means the break is already running, so DnD is switched
        // on at once and alarm 1666 is not set.
        val calendarNow = Calendar.getInstance()

        // If there is an alarm
        if (alarm != null) {
            // If the alarm start time is before now, means we need to turn on DnD mode
            if (alarm.startCalendar <= calendarNow) {
                // Turn on DnD mode
                DoNotDisturbHelper.turnOnDoNotDisturb(applicationContext)
            } else {
                // The alarm start time isn't right now, is more in the future.
                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // If Do Not Disturb access has been granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted) {
                    // If DnD mode was turned on by the app, turn it off
                    if (PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("turningOnComeFromTheApp", false)) {
                        // Reset only when the stored flag is true. An absent flag reads false and
                        // leaves the filter as it is.
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                    }
                }

                // Set alarm to turn on DnD mode in the future.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setExactAndAllowWhileIdle still fires in Doze. The same request code and
                    // action as the cancel at the top let FLAG_UPDATE_CURRENT reuse that
                    // PendingIntent.
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP, alarm.startCalendar.timeInMillis, PendingIntent.getBroadcast(
                            applicationContext,
                            1666,
                            Intent(applicationContext, DoNotDisturbReceiver::class.java).apply { this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_do_not_disturb" },
                            PendingIntent.FLAG_UPDATE_CURRENT))
                } else {
                    alarmManager.setExact(
                            AlarmManager.RTC_WAKEUP, alarm.startCalendar.timeInMillis, PendingIntent.getBroadcast(
                            applicationContext,
                            1666,
                            Intent(applicationContext, DoNotDisturbReceiver::class.java).apply { this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_do_not_disturb" },
                            PendingIntent.FLAG_UPDATE_CURRENT))
                }
            }

            // Set alarm to reschedule at the end of the element
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Set whether DnD was switched on now or is scheduled, so a broadcast with the
                // reschedule action fires when the break ends.
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, alarm.endCalendar.timeInMillis, PendingIntent.getBroadcast(
                        applicationContext,
                        1667,
                        Intent(applicationContext, DoNotDisturbReceiver::class.java).apply { this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_reschedule" },
                        PendingIntent.FLAG_UPDATE_CURRENT))
            } else {
                alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP, alarm.endCalendar.timeInMillis, PendingIntent.getBroadcast(
                        applicationContext,
                        1667,
                        Intent(applicationContext, DoNotDisturbReceiver::class.java).apply { this.action = "com.example.timetable.receiver.donotdisturbreceiver.action_activate_reschedule" },
                        PendingIntent.FLAG_UPDATE_CURRENT))
            }
        } else {
            // No break that has not ended was found. Both alarms stay cancelled and DnD set by the
            // app is lifted.
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // If Do Not Disturb access has been granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted) {
                // If DnD mode was turned on by the app, turn it off
                if (PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("turningOnComeFromTheApp", false)) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                }
            }
        }

        return Result.success()
    }
}
