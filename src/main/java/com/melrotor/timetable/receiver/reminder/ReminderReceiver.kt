/*
 * Turns reminder and alarm broadcasts into notifications, choosing the branch by intent action,
 * with the timetable element or homework count read from the "extra_bundle" extra. Alarm and
 * snooze-reshow actions hand off to ReminderNotifier, while the timetable-element and homework
 * reminder branches build their notifications here and play a ringtone with alarm usage. A
 * reminder notification's dismiss button sends a broadcast back to this same receiver, which the
 * fallback branch turns into a cancel. Every call that gets past its branch, including unknown
 * actions, then schedules a delayed re-enqueue of the daily ReminderWorker.
 */
package com.melrotor.timetable.receiver.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.element.TimetableElement
import app.alarm.ringtone.NotificationSound
import app.util.DateFormatter
import app.util.reminder.LastTriggerTimestampUpdater
import app.util.reminder.ReminderNotifier
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.homeworklist.HomeworkListActivity
import com.melrotor.timetable.worker.ReminderWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.app.NotificationManager
import android.app.PendingIntent

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        val extras = intent?.getBundleExtra("extra_bundle")
        val timetableElement = extras?.getParcelable<TimetableElement?>("extra_timetable_element")
        // -1 if there is no bundle
        val homeworkCount = extras?.getInt("extra_homework_count") ?: -1

        // A branch that needs an element or count and finds none throws, so the worker re-enqueue
        // at the end of onReceive runs only for calls that get through their branch.
        when (val action = intent?.action) {
            // =========
            // Timetable element alarm
            // =========

            "action_reshow_alarm_after_snooze_for_timetable_element" -> {
                if (timetableElement == null) throw RuntimeException("ACTION_RESHOW_ALARM_AFTER_SNOOZE_FOR_TIMETABLE_ELEMENT called without timetableElement")
                ReminderNotifier.showTimetableElementNotification(context, timetableElement)
            }

            "action_show_alarm_for_timetable_element" -> {
                if (timetableElement == null) throw RuntimeException("ACTION_SHOW_ALARM_FOR_TIMETABLE_ELEMENT called without timetableElement")
                ReminderNotifier.showTimetableElementNotification(context, timetableElement)
            }

            // =========
            // Timetable element reminder
            // =========
            "action_show_notification_for_timetable_element" -> {
                if (timetableElement == null) throw RuntimeException("ACTION_SHOW_NOTIFICATION_FOR_TIMETABLE_ELEMENT called without timetableElement")
                // Runs in the background
                GlobalScope.launch {
                    // The updater is built on a GlobalScope coroutine that is not awaited, so
                    // onReceive goes on to build the notification without waiting for it.
                    LastTriggerTimestampUpdater(context, timetableElement)
                }

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // From API 26 on, the channel's importance, which the user may have lowered,
                // decides whether the ringtone plays; on older versions the ringtone always plays.
                val isSilent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = notificationManager.getNotificationChannel("ActivityNotificationChannelNotification5").importance
                    importance <= NotificationManager.IMPORTANCE_LOW
                } else {
                    false
                }

                if (!isSilent) {
                    // Playing the ringtone here with USAGE_ALARM, rather than through the
                    // notification's default sound, lets each element use its own ringtone id.
                    val ringtoneId = timetableElement.reminder.notificationRingtoneId
                    RingtoneManager.getRingtone(context, NotificationSound.getUriForId(context, ringtoneId)).apply {
                        audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
                        play()
                    }
                }

                // Custom view with a dismiss button
                val contentView = RemoteViews(context.packageName, R.layout.notification_view_classic).apply {
                    setTextViewText(R.id.text_view_title, timetableElement.label)
                    setTextViewText(R.id.text_view_content, context.getString(R.string.will_start_at_s, timetableElement.formatStartTime()))
                }

                // When the formatted current time differs from the element's formatted start time,
                // the title becomes "label - start"; if both format to the same text, the title is
                // just the label, since the element is starting now.
                val contentTitle = DateFormatter.dateFormatSameDay!!.format(Calendar.getInstance().time).run {
                    if (this != timetableElement.formatStartTime()) {
                        "${timetableElement.label} - ${timetableElement.formatStartTime()}"
                    } else {
                        timetableElement.label
                    }
                }

                val closeIntent = Intent(context, ReminderReceiver::class.java).apply {
                    // Appending intId makes the action unique per element, so PendingIntents for
                    // different elements sharing request code 1008 do not match each other and
                    // FLAG_UPDATE_CURRENT does not overwrite another element's extras. The else
                    // branch below matches this action by its prefix.
                    this.action = "action_cancel_timetable_element_notification" + timetableElement.intId
                    val bundle = Bundle().apply {
                        putParcelable("extra_timetable_element", timetableElement)
                    }
                    putExtra("extra_bundle", bundle)
                }
                contentView.setOnClickPendingIntent(R.id.image_view_dismiss,
                    PendingIntent.getBroadcast(context, 1008, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT))

                // setDefaults(0) keeps the notification from adding its own sound on top of the
                // ringtone played above.
                val notification = NotificationCompat.Builder(context, "ActivityNotificationChannelNotification5")
                        .setDefaults(0) // disable default sound
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(contentView)
                        .setSmallIcon(R.drawable.ic_warning)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setContentTitle(contentTitle)
                        .build()
                // Using intId as the notification id lets the dismiss branch here and
                // ReminderAlarmNotificationActionReceiver cancel this exact notification. A later
                // reminder for the same element replaces it.
                notificationManager.notify(timetableElement.intId, notification)
            }
            // =========
            // Homework reminder
            // =========
            "action_show_notification_for_homework" -> {
                if (homeworkCount == -1) throw RuntimeException("ACTION_SHOW_NOTIFICATION_FOR_HOMEWORK called without homeworkCount")
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

                // A missing preference gives ringtone id 0, which is still passed through
                // NotificationSound.getUriForId.
                val ringtoneId = sharedPreferences.getInt("homework_reminder_notification_ringtone_id", 0)
                val stringUri = NotificationSound.getUriForId(context, ringtoneId).toString()
                // If the string cannot be parsed, the system default notification sound is used
                // instead, so a ringtone is still played.
                val uri = try {
                    Uri.parse(stringUri)
                } catch (e: Exception) {
                    Log.e("a", "getRingtoneUriFromString : failed to load $stringUri")
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                }
                val ringtone = RingtoneManager.getRingtone(context, uri)
                ringtone.audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
                ringtone.play()

                val notification = NotificationCompat.Builder(context, "ActivityNotificationChannelNotification5")
                        .setContentText(context.getString(R.string.x_homework_due_tomorrow, homeworkCount))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.ic_warning)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setContentIntent(PendingIntent.getActivity(context, 1007, Intent(context, HomeworkListActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
                        .build()
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Id 4444 is also the id ReminderAlarmNotificationActionReceiver cancels for
                // homework, so each new homework notification replaces the previous one.
                notificationManager.notify(4444, notification)
            }

            // =========
            // Homework alarm
            // =========
            "action_reshow_alarm_after_snooze_for_homework" -> {
                if (homeworkCount == -1) throw RuntimeException("ACTION_RESHOW_ALARM_AFTER_SNOOZE_FOR_HOMEWORK called without homeworkCount")
                ReminderNotifier.showHomeworkDueNotification(context, homeworkCount)
            }

            "action_show_alarm_for_homework" -> {
                if (homeworkCount == -1) throw RuntimeException("ACTION_SHOW_ALARM_FOR_HOMEWORK called without homeworkCount")
                ReminderNotifier.showHomeworkDueNotification(context, homeworkCount)
            }

            // =========
            // Dismiss button of a timetable element notification
            // =========
            else -> {
                // Actions that match no case and lack the cancel prefix or an element are ignored
                // here, but they still reach the worker re-enqueue below.
                if (action != null && action.startsWith("action_cancel_timetable_element_notification") && timetableElement != null) {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(timetableElement.intId)
                }
            }
        }

        // re-trigger worker that reschedules the reminders
        GlobalScope.launch {
            // The coroutine waits 4000 ms before enqueueing. Thread.sleep blocks the thread of the
            // coroutine it runs on, not the receiver's main thread.
            Thread.sleep(4000)
            if (context == null) {
                throw RuntimeException("scheduleRemindersCreation called without a proper context")
            }
            // REPLACE cancels any periodic work already queued under this unique name and starts a
            // new one-day period. Each broadcast that gets through therefore restarts the
            // reminder-creation cycle instead of adding a second one.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "com.example.timetable.work.reminders_creation_tag",
                ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequest.Builder(ReminderWorker::class.java, 1, TimeUnit.DAYS).build())
        }
    }

    companion object {
        /**
         * Builds intent used to trigger the receiver
         *
         * @param context A context
         * @param action Intent action
         */
        @JvmStatic
        fun buildIntent(context: Context, action: String): Intent {
            // The intent carries only the action, with no "extra_bundle". Actions whose branch
            // requires a timetable element or homework count would throw when sent this way.
            return Intent(context, ReminderReceiver::class.java).apply {
                this.action = action
            }
        }
    }
}
