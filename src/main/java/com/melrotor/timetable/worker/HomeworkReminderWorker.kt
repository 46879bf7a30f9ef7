package com.melrotor.timetable.worker

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.preference.Homework
import app.timetable.view.CalendarUtils
import app.util.reminder.ReminderNotifier
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.receiver.reminder.ReminderReceiver
import java.util.Calendar
import java.util.concurrent.Callable

class HomeworkReminderWorker(
        context: Context,
        workerParams: WorkerParameters
) : Worker(context, workerParams) {
    /**
     * CheckResult is suppressed because the value returned by the chained call on the homework
     * query is not kept.
     */
    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Cancel previous event
        alarmManager.cancel(PendingIntent.getBroadcast(
                applicationContext,
                1005,
                ReminderReceiver.buildIntent(
                        applicationContext,
                        "action_show_alarm_for_homework"),
                PendingIntent.FLAG_UPDATE_CURRENT))
        // Code 1006 with action_show_notification_for_homework matches the PendingIntent built
        // when the notification is scheduled below, so this cancel removes it.
        alarmManager.cancel(PendingIntent.getBroadcast(
                applicationContext,
                1006,
                ReminderReceiver.buildIntent(
                        applicationContext,
                        "action_show_notification_for_homework"),
                PendingIntent.FLAG_UPDATE_CURRENT))

        // Get preferences
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)

        // A disabled reminder returns only after both cancels, so none stays scheduled.
        if (!preferences.getBoolean("homework_reminder_enabled", true)) {
            return Result.success()
        }

        // Get calendar instance reset to the start of the current week
        val nextReminderTime = Calendar.getInstance()
        // Going to week start, one day back, then stepping a day at a time gives the first
        // hour:minute not before now. With 18:00, Wednesday 19:00 gives Thursday 18:00 and
        // Wednesday 17:00 gives Wednesday 18:00.
        CalendarUtils.resetToStartOfWeek(nextReminderTime)

        // Set calendar to selected time (6PM by default)
        nextReminderTime[Calendar.HOUR_OF_DAY] = preferences.getInt("homework_reminder_hour", 18)
        nextReminderTime[Calendar.MINUTE] = preferences.getInt("homework_reminder_minute", 0)

        // Remove one day so that the next day is selected in the next while loop
        nextReminderTime.add(Calendar.DAY_OF_YEAR, -1)

        // Get current time in milli
        val now = System.currentTimeMillis()

        // Add one day until calendar time is superior to current time
        while (nextReminderTime.timeInMillis < now) {
            nextReminderTime.add(Calendar.DAY_OF_YEAR, 1)
        }

        // Load the homework in the background
        val homeworkSource = Single.fromCallable(Callable {
            TimetableDatabase.getInstance(this@HomeworkReminderWorker.applicationContext).getHomeworkDao().getActiveHomework()
        })
        val scheduler: Scheduler = Schedulers.io()
        homeworkSource.subscribeOn(scheduler).observeOn(scheduler).subscribe { homeworks ->
            // Filter the homework
            val filteredHomeworks: MutableList<Homework> = mutableListOf()
            // The start of the second day after the reminder day, across a year change too
            val dueLimit = (nextReminderTime.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 2) }
            CalendarUtils.resetToStartOfDay(dueLimit)

            for (homework: Homework in homeworks) {
                val homeworkDueDate = Calendar.getInstance()
                homeworkDueDate.time = homework.dueDate

                // Only keep the homework due less than 2 days after the reminder day
                if (homeworkDueDate.before(dueLimit)) {
                    filteredHomeworks.add(homework)
                }
            }

            // With nothing due, nothing is scheduled and the cancels above stand.
            if (filteredHomeworks.size > 0) {
                // Schedule the reminder, as an alarm or as a notification
                val reminderContext = this@HomeworkReminderWorker.applicationContext
                val reminderTimeInMillis = nextReminderTime.timeInMillis
                val isAlarm = preferences.getBoolean("homework_reminder_is_alarm", false)
                val homeworkCount = filteredHomeworks.size
                if (isAlarm) {
                    ReminderNotifier.scheduleHomeworkAlarm(reminderContext, reminderTimeInMillis, homeworkCount)
                } else {
                    val showIntent = ReminderNotifier.createHomeworkSettingsIntent(reminderContext)
                    Log.e("a", "on create un action_show_notification_for_homework avec 1006")
                    // Same request code and action as the cancel at the top, so the next run
                    // removes this reminder.
                    ReminderNotifier.setAlarm(reminderContext, reminderTimeInMillis, showIntent,
                            ReminderNotifier.buildReminderBroadcast(reminderContext, homeworkCount, "action_show_notification_for_homework", 1006))
                }
            }
        }

        // Success is returned whatever the homework query does.
        return Result.success()
    }
}
