/*
 * Holds the homework reminder settings as LiveData loaded from the default SharedPreferences, and
 * schedules the daily reminder work. Each setting is a MutableLiveData paired with a read-only
 * LiveData view. The settings view observes the read-only side and writes the mutable side
 * directly. scheduleReminderWork enqueues a unique one-day periodic HomeworkReminderWorker request
 * from a background executor.
 */
package homework.settings

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.timetable.view.CalendarUtils
import app.util.BackgroundExecutor
import com.melrotor.timetable.worker.HomeworkReminderWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit

class HomeworkSettingsViewModel(val applicationContext: Application) :
    AndroidViewModel(applicationContext) {

    var reminderEnabledData = MutableLiveData<Boolean>()
    val reminderEnabled: LiveData<Boolean> = reminderEnabledData

    var reminderHourData = MutableLiveData<Calendar>()
    val reminderHour: LiveData<Calendar> = reminderHourData

    var reminderIsAlarmData = MutableLiveData<Boolean>()
    val reminderIsAlarm: LiveData<Boolean> = reminderIsAlarmData

    var notificationRingtoneIdData = MutableLiveData<Int>()
    val reminderNotificationRingtoneId: LiveData<Int> = notificationRingtoneIdData

    var alarmRingtoneIdData = MutableLiveData<Int>()
    val reminderAlarmRingtoneId: LiveData<Int> = alarmRingtoneIdData

    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    init {

        // Defaults when a key is unset: reminder enabled, 18:00, notification mode, and ringtone
        // ids of 0.
        reminderEnabledData.value = preferences.getBoolean("homework_reminder_enabled", true)

        reminderHourData.value =
            Calendar.getInstance()
                .apply {
                    CalendarUtils.resetToStartOfDay(this)
                    set(Calendar.HOUR_OF_DAY, preferences.getInt("homework_reminder_hour", 18))
                    set(Calendar.MINUTE, preferences.getInt("homework_reminder_minute", 0))
                    // Finds the next occurrence of the stored time that is not before now. It
                    // starts from yesterday at that hour and minute, then adds one day at a time.
                    // With 18:00 stored, at 10:00 it stops at today 18:00; at 19:30 it moves on to
                    // tomorrow 18:00.
                    add(Calendar.DAY_OF_YEAR, -1)
                    val now = System.currentTimeMillis()
                    while (timeInMillis < now) {
                        add(Calendar.DAY_OF_YEAR, +1)
                    }
                }

        reminderIsAlarmData.value = preferences.getBoolean("homework_reminder_is_alarm", false)

        notificationRingtoneIdData.value =
            preferences.getInt("homework_reminder_notification_ringtone_id", 0)

        alarmRingtoneIdData.value = preferences.getInt("HOMEWORK_REMINDER_ALARM_RINGTONE_ID", 0)
    }

    fun scheduleReminderWork() {

        // The WorkManager call runs on BackgroundExecutor, so this method returns before the work
        // is enqueued.
        BackgroundExecutor.executor.execute {
            with(applicationContext) {
                val request =
                    PeriodicWorkRequest.Builder(
                        HomeworkReminderWorker::class.java,
                        1,
                        TimeUnit.DAYS
                    )
                        .build()
                // A fixed unique name with REPLACE means each call swaps out any earlier request
                // under that name rather than adding another. Repeated toggles therefore leave a
                // single periodic job, whose period starts again from the latest call.
                WorkManager.getInstance(this)
                    .enqueueUniquePeriodicWork(
                        "com.example.timetable.work.WORK_HOMEWORK_CREATION_TAG",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        request
                    )

            }
        }
    }

}
