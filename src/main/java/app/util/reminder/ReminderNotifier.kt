/*
 * Schedules and raises alarm-style reminders, for homework counts and for timetable elements.
 * Scheduling goes through setAlarm, which registers an AlarmManager alarm clock: an activity
 * PendingIntent the system can show for the alarm, and a ReminderReceiver broadcast that fires at
 * the trigger time, carrying its data in a Bundle under "extra_bundle". The show methods build an
 * ongoing, maximum-priority notification with snooze and dismiss buttons, post it, open
 * AlarmActivity directly and start PlayAlarmService with the same numeric id. This lets the
 * notification, the activity and the service refer to one alarm. Snoozing an element reschedules
 * the same broadcast ten minutes ahead.
 */
package app.util.reminder

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import app.element.TimetableElement
import app.screens.element.details.alarm.AlarmIntents
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.receiver.reminder.ReminderAlarmNotificationActionReceiver
import com.melrotor.timetable.receiver.reminder.ReminderReceiver
import com.melrotor.timetable.screens.AlarmActivity
import com.melrotor.timetable.screens.homeworksettings.HomeworkSettingsActivity
import com.melrotor.timetable.service.PlayAlarmService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar

object ReminderNotifier {

    /**
     * The fixed request code 1005 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent
     * and replace its count extra, so a new homework alarm replaces the previous one rather than
     * adding another.
     */
    fun scheduleHomeworkAlarm(context: Context, alarmTimeMillis: Long, count: Int) {
        val pendingShowIntent = createHomeworkSettingsIntent(context)
        Log.e("a", "on create un action_show_alarm_for_homework avec 1005")
        val pendingReshowIntent = buildReminderBroadcast(
                context,
                count,
                "action_show_alarm_for_homework",
                1005
        )
        setAlarm(context, alarmTimeMillis, pendingShowIntent, pendingReshowIntent)
    }

    /**
     * Uses the fixed id 4444 for the notification, the activity and the alarm service, so a new
     * homework alarm replaces any still-posted one.
     */
    fun showHomeworkDueNotification(context: Context, count: Int) {
        val string = context.getString(R.string.x_homework_due_tomorrow, count)

        val pendingSnoozeIntent = PendingIntent.getBroadcast(
            context,
            4,
            ReminderAlarmNotificationActionReceiver.buildHomeworkIntent(
                context,
                count,
                "action_alarm_snoozed_from_notification_for_homework"
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val pendingDismissIntent = PendingIntent.getBroadcast(
            context,
            4,
            ReminderAlarmNotificationActionReceiver.buildHomeworkIntent(
                context,
                count,
                "action_alarm_dissmissed_from_notification_for_homework"
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The content and full-screen intents are built the same way, but request codes 1003 and
        // 1004 keep them separate PendingIntents.
        val pendingContentIntent = PendingIntent.getActivity(
            context,
            1003,
            AlarmActivity.createHomeworkIntent(context, count, 4444),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val pendingFullscreenIntent = PendingIntent.getActivity(
            context,
            1004,
            AlarmActivity.createHomeworkIntent(context, count, 4444),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Collapsed and expanded views are identical. The title ends in " - " with nothing after
        // it, since homework has no start time.
        val remoteViews0 =
            RemoteViews(context.packageName, R.layout.notification_view_alarm).apply {
                setTextViewText(R.id.title, "$string - ")
                setOnClickPendingIntent(R.id.button_snooze, pendingSnoozeIntent)
                setOnClickPendingIntent(R.id.button_dismiss, pendingDismissIntent)
            }
        val remoteViews1 =
            RemoteViews(context.packageName, R.layout.notification_view_alarm).apply {
                setTextViewText(R.id.title, "$string - ")
                setOnClickPendingIntent(R.id.button_snooze, pendingSnoozeIntent)
                setOnClickPendingIntent(R.id.button_dismiss, pendingDismissIntent)
            }

        // setOngoing keeps the notification from being swiped away. PRIORITY_MAX and the
        // full-screen intent ask for a heads-up or full-screen display; on Android 8 and later the
        // channel's importance governs this instead.
        val notification = NotificationCompat.Builder(
            context,
            "ActivityNotificationChannelAlarms4"
        ).apply {
            setContentTitle(string)
            setContentText("")
            setOngoing(true)
            setSmallIcon(R.drawable.ic_school)
            setCustomContentView(remoteViews0)
            setCustomBigContentView(remoteViews1)
            priority = android.app.Notification.PRIORITY_MAX
            setContentIntent(pendingContentIntent)
            setFullScreenIntent(pendingFullscreenIntent, true)
        }.build()

        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(4444, notification)
        // Opens the alarm screen immediately as well, not only through the full-screen intent.
        context.startActivity(AlarmActivity.createHomeworkIntent(context, count, 4444))
        // The ringtone id comes from default preferences and falls back to 0 when the key was
        // never written.
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        PlayAlarmService.startAlarmService(
            context,
            4444,
            notification,
            preferences.getInt(
                "HOMEWORK_REMINDER_ALARM_RINGTONE_ID",
                0
            )
        )
    }

    /**
     * Follows the same pattern as the homework variant, but keys everything on the element's intId
     * and takes the title, text and ringtone from the element.
     */
    fun showTimetableElementNotification(context: Context, timetableElement: TimetableElement) {

        // Store the time at which this reminder was last triggered
        GlobalScope.launch {
            val dao = TimetableDatabase.getInstance(context)
            when (timetableElement.room) {
                "activity" -> {
                    dao.activityDao().updateLastAlarmTimestamp(
                        timetableElement.uniqueId,
                        System.currentTimeMillis()
                    )
                }
                "cycle_element" -> {
                    dao.cycleActivityDao().updateAlarm(
                        timetableElement.uniqueId,
                        System.currentTimeMillis()
                    )
                }
            }
        }
        // Serves as the notification id, the snooze and dismiss request code and the service id.
        // Posting again for the same element therefore replaces its notification instead of
        // stacking a second one.
        val id: Int = timetableElement.intId

        val label = timetableElement.label
        val startTime = timetableElement.formatStartTime()
        // The element's id as request code keeps each element's snooze and dismiss its own.
        val pendingSnoozeIntent = PendingIntent.getBroadcast(
            context,
            id,
            ReminderAlarmNotificationActionReceiver.buildTimetableElementIntent(
                context,
                timetableElement,
                "action_alarm_snoozed_from_notification_for_timetable_element"
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val pendingDismissIntent = PendingIntent.getBroadcast(
            context,
            id,
            ReminderAlarmNotificationActionReceiver.buildTimetableElementIntent(
                context,
                timetableElement,
                "action_alarm_dissmissed_from_notification_for_timetable_element"
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Unlike snooze and dismiss, these request codes are fixed. If two elements' intents
        // differ only in extras, they share one PendingIntent, and FLAG_UPDATE_CURRENT leaves it
        // holding the extras of the latest call.
        val pendingContentIntent = PendingIntent.getActivity(
            context,
            1001,
            AlarmActivity.createElementIntent(context, timetableElement, timetableElement.intId),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val pendingFullscreenIntent = PendingIntent.getActivity(
            context,
            1002,
            AlarmActivity.createElementIntent(context, timetableElement, timetableElement.intId),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val remoteViews0 =
            RemoteViews(context.packageName, R.layout.notification_view_alarm).apply {
                setTextViewText(R.id.title, "$label - $startTime")
                setOnClickPendingIntent(R.id.button_snooze, pendingSnoozeIntent)
                setOnClickPendingIntent(R.id.button_dismiss, pendingDismissIntent)
            }
        val remoteViews1 =
            RemoteViews(context.packageName, R.layout.notification_view_alarm).apply {
                setTextViewText(R.id.title, "$label - $startTime")
                setOnClickPendingIntent(R.id.button_snooze, pendingSnoozeIntent)
                setOnClickPendingIntent(R.id.button_dismiss, pendingDismissIntent)
            }

        val notification = NotificationCompat.Builder(
            context,
            "ActivityNotificationChannelAlarms4"
        ).apply {
            setContentTitle(label)
            setContentText(startTime)
            setOngoing(true)
            setSmallIcon(R.drawable.ic_school)
            setCustomContentView(remoteViews0)
            setCustomBigContentView(remoteViews1)
            priority = android.app.Notification.PRIORITY_MAX
            setContentIntent(pendingContentIntent)
            setFullScreenIntent(pendingFullscreenIntent, true)
        }.build()

        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
        // The activity gets the same id as the notification, and PlayAlarmService gets it below,
        // so both refer to this element's alarm.
        context.startActivity(AlarmActivity.createElementIntent(context, timetableElement, id))
        PlayAlarmService.startAlarmService(
            context,
            id,
            notification,
            timetableElement.reminder.alarmRingtoneId
        )
    }

    fun scheduleSnoozedReshow(context: Context, timetableElement: TimetableElement) {
        // Schedule the alarm to show again in 10 minutes
        val pendingShowIntent = createElementAlarmIntent(context, timetableElement)
        // The element's id as request code with FLAG_UPDATE_CURRENT yields the same PendingIntent
        // on every snooze of that element, and setAlarmClock with an equal operation replaces the
        // pending alarm, so repeated snoozes leave one reshow per element.
        val pendingReshowIntent = createElementReminderBroadcast(
                context,
                timetableElement,
                "action_reshow_alarm_after_snooze_for_timetable_element",
                timetableElement.intId
        )
        // 10 * 1000 * 60 = 600000 ms after the current wall-clock time. This matches
        // setAlarmClock, which takes a wall-clock trigger time.
        ReminderNotifier.setAlarm(
                context,
                System.currentTimeMillis() + 10 * 1000 * 60,
                pendingShowIntent,
                pendingReshowIntent
        )
    }

    /**
     * Nests the count in a Bundle stored under "extra_bundle" instead of putting it on the intent
     * as a top-level extra. Equal action and request code return the same PendingIntent with its
     * extras updated.
     */
    fun buildReminderBroadcast(context: Context, count: Int,
                               action: String, requestCode: Int
    ): PendingIntent {
        val reshowIntent = ReminderReceiver.buildIntent(context, action)
        val bundle = Bundle()
        bundle.putInt("extra_homework_count", count)
        reshowIntent.putExtra("extra_bundle", bundle)
        val pendingReshowIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            reshowIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        return pendingReshowIntent
    }

    /**
     * Shares request code 1002 with the element full-screen intent, but it targets a different
     * activity, so the two Intents differ and the PendingIntents stay distinct.
     */
    fun createHomeworkSettingsIntent(context: Context): PendingIntent {
        val settingsIntent = Intent(context, HomeworkSettingsActivity::class.java)
        return PendingIntent.getActivity(
                context,
                1002,
                settingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Works like buildReminderBroadcast but nests the whole element as a Parcelable under
     * "extra_timetable_element". Callers choose the request code, and snoozing passes the
     * element's intId.
     */
    fun createElementReminderBroadcast(context: Context, timetableElement: TimetableElement,
                                       action: String, requestCode: Int
    ): PendingIntent {
        val reshowIntent = ReminderReceiver.buildIntent(context, action)
        val bundle = Bundle()
        bundle.putParcelable("extra_timetable_element", timetableElement)
        reshowIntent.putExtra("extra_bundle", bundle)
        val pendingReshowIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            reshowIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        return pendingReshowIntent
    }

    /**
     * Passes the time at scheduling, not at firing, to AlarmIntents.buildElementIntent.
     */
    fun createElementAlarmIntent(context: Context,
                                 timetableElement: TimetableElement
    ): PendingIntent {
        val now = Calendar.getInstance()
        val showIntent = AlarmIntents.buildElementIntent(
                context,
                now,
                timetableElement
        )
        return PendingIntent.getActivity(
                context,
                1001,
                showIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * setAlarmClock fires at the exact time even in Doze. The system may surface pendingShowIntent
     * as the upcoming alarm's activity, while pendingReshowIntent is what is actually sent when
     * the alarm goes off.
     */
    fun setAlarm(context: Context, alarmTimeMillis: Long,
                 pendingShowIntent: PendingIntent, pendingReshowIntent: PendingIntent
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(
                        alarmTimeMillis,
                        pendingShowIntent
                ),
                pendingReshowIntent
        )
    }
}
