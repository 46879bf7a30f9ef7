/*
 * Worker that clears both reminder alarms, the alarm screen and the notification, on every run. If
 * reminders are enabled, it computes the data with ContextCallable and hands it to
 * TimetableAlarmConsumer.
 */
package com.melrotor.timetable.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.receiver.reminder.ReminderReceiver
import d.a.a.timetable.ContextCallable
import d.a.a.timetable.TimetableAlarmConsumer

/**
 * Daily: replaces the class reminder alarms (1003/1004) with the next one due in the three
 * loaded weeks.
 */
class ReminderWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling matches on request code and intent, so these must equal the ones used when
        // the alarms were set.
        alarmManager.cancel(PendingIntent.getBroadcast(applicationContext, 1003,
                ReminderReceiver.buildIntent(applicationContext, "action_show_alarm_for_timetable_element"), PendingIntent.FLAG_UPDATE_CURRENT))
        alarmManager.cancel(PendingIntent.getBroadcast(applicationContext, 1004,
                ReminderReceiver.buildIntent(applicationContext, "action_show_notification_for_timetable_element"), PendingIntent.FLAG_UPDATE_CURRENT))
        // The alarms are cleared even when reminders are off, so disabling them removes any that
        // are pending.
        if (TimetableApplication.isRemindersEnabled(applicationContext)) {
            TimetableAlarmConsumer(applicationContext).accept(ContextCallable(applicationContext).call())
        }
        // Reports success whether or not alarms were set.
        return Result.success()
    }
}
