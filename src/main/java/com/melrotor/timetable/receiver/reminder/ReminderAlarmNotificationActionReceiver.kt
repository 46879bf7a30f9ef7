package com.melrotor.timetable.receiver.reminder

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.element.TimetableElement
import app.util.reminder.ReminderNotifier
import com.melrotor.timetable.service.PlayAlarmService

class ReminderAlarmNotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        // The alarm is stopped and the close broadcast sent before the action is checked, so this
        // also happens for actions that later throw, including unknown ones.
        PlayAlarmService.stopAlarmService(context)

        // Broadcast that the alarm was closed from the notification
        val it = Intent()
        it.action = "com.melrotor.intent.action.close_from_notification"
        context.sendBroadcast(it)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val extras = intent?.getBundleExtra("extra_bundle")

        when (val action = intent?.action) {
            // alarm triggered from a timetable element
            "action_alarm_dissmissed_from_notification_for_timetable_element",
            "action_alarm_snoozed_from_notification_for_timetable_element" -> {
                // The key and the "extra_bundle" wrapper must match buildTimetableElementIntent. A
                // missing element throws only after the alarm has already been stopped.
                val timetableElement = extras?.getParcelable<TimetableElement?>("extra_timetable_element")
                        ?: throw RuntimeException("$action called without timetableElement")

                // Dismiss the notification
                notificationManager.cancel(timetableElement.intId)

                // Both actions cancel the notification. Only snooze schedules a reshow; dismiss
                // just returns.
                if (action == "action_alarm_snoozed_from_notification_for_timetable_element") {
                    // Schedule the reshow of the notification
                    ReminderNotifier.scheduleSnoozedReshow(context, timetableElement)
                    return
                }

                return
            }

            // alarm triggered from homeworks
            "action_alarm_dissmissed_from_notification_for_homework",
            "action_alarm_snoozed_from_notification_for_homework" -> {
                // -1 marks a missing bundle or key. A real count of 0 is accepted.
                val homeworkCount = extras?.getInt("extra_homework_count", -1) ?: -1
                if (homeworkCount == -1) {
                    throw RuntimeException("$action called without homeworkCount")
                }

                // Dismiss the notification
                notificationManager.cancel(4444)

                // 4444 is the same id ReminderReceiver uses to post the homework notification.
                if (action == "action_alarm_snoozed_from_notification_for_homework") {
                    // Schedule the reshow of the notification in 10 minutes
                    val triggerAt = System.currentTimeMillis() + 600000
                    // 600000 ms = 10 × 60 × 1000. triggerAt is in wall-clock milliseconds from
                    // System.currentTimeMillis.
                    ReminderNotifier.scheduleHomeworkAlarm(context, triggerAt, homeworkCount)
                    return
                }

                return
            }

            else -> {
                throw RuntimeException("ReminderAlarmNotificationActionReceiver received unknown action : $action")
            }
        }
    }


    companion object {
        /**
         * Builds intent used to trigger the receiver
         *
         * @param context A context
         * @param homeworkCount The number of homeworks due tomorrow
         * @param action Intent action
         */
        @JvmStatic
        fun buildHomeworkIntent(context: Context, homeworkCount: Int, action: String): Intent {
            // The explicit component delivers this intent whatever its action. Extras are nested
            // in "extra_bundle" because onReceive reads them through getBundleExtra.
            return Intent(context, ReminderAlarmNotificationActionReceiver::class.java).apply {
                this.action = action
                val bundle = Bundle().apply {
                    putInt("extra_homework_count", homeworkCount)
                }
                putExtra("extra_bundle", bundle)
            }
        }

        /**
         * Builds intent used to trigger the receiver
         *
         * @param context A context
         * @param timetableElement The timetable element concerned by the notification
         * @param action Intent action
         */
        @JvmStatic
        fun buildTimetableElementIntent(context: Context, timetableElement: TimetableElement, action: String): Intent {
            return Intent(context, ReminderAlarmNotificationActionReceiver::class.java).apply {
                this.action = action
                val bundle = Bundle().apply {
                    putParcelable("extra_timetable_element", timetableElement)
                }
                putExtra("extra_bundle", bundle)
            }
        }
    }
}
