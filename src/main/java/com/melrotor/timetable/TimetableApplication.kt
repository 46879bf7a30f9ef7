/*
 * Sets up process-wide state when the app starts: it picks a colour palette from the theme
 * preference into IntegerListHolder, fills DateFormatter's shared formatters from the device
 * locale, creates two notification channels on Android O and later, and starts database
 * initialisation on BackgroundExecutor. It also listens for system Do Not Disturb changes and
 * stores DoNotDisturbManager's flag in default shared preferences. A local broadcast reschedules
 * the daily ReminderWorker. Companion helpers read preferences, check notification channels,
 * refresh widgets and schedule two daily unique periodic jobs. The receiver and
 * scheduleBackgroundWork use the same reminder work name, so each replaces the job the other
 * queued.
 */
package com.melrotor.timetable

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.data.AppStartupTask
import app.billing.BillingManager
import app.util.BackgroundExecutor
import app.util.DateFormatter
import app.util.DoNotDisturbManager
import app.util.IntegerListHolder
import app.util.InvokeRunnable
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.widget.daily.TimetableAppWidgetProvider
import com.melrotor.timetable.worker.DoNotDisturbWorker
import com.melrotor.timetable.worker.ReminderWorker
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import android.text.format.DateFormat as AndroidDateFormat

/**
 * Implements Configuration.Provider, which WorkManager queries for its configuration when it is
 * initialised on demand.
 */
class TimetableApplication : Application(), Configuration.Provider {

    /**
     * Assigned first thing in onCreate; isPremium reads it, so calling isPremium before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var premiumChecker: BillingManager

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()

        premiumChecker = BillingManager(this)

        val darkThemeEnabled = isDarkThemeEnabled(this)
        // The palette follows the dark_theme preference as it stands when this runs at process
        // start.
        val colorList = if (darkThemeEnabled) resources.getStringArray(R.array.dark_colors) else resources.getStringArray(R.array.colors)
        // Every entry must be a colour string that Color.parseColor accepts, such as #RRGGBB; one
        // bad entry throws IllegalArgumentException and aborts onCreate.
        val integerList = colorList.map { colorString -> Color.parseColor(colorString) }
        IntegerListHolder.integerList = integerList

        // API 24 and later expose a locale list whose first entry is the primary locale; older
        // APIs have only the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }

        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG)
        SimpleDateFormat("HH:mm:ss.SSS", locale)
        // Uses the device's time format, so same-day times follow the user's 12/24-hour setting.
        DateFormatter.dateFormatSameDay = AndroidDateFormat.getTimeFormat(this)
        DateFormatter.dateFormatShortWeekday = SimpleDateFormat("EEE", locale)
        DateFormatter.dateFormatWeekday = SimpleDateFormat("EEEE", locale)
        DateFormat.getDateInstance(DateFormat.LONG)
        DateFormatter.dateFormatLongDay = DateFormat.getDateInstance(DateFormat.FULL)
        DateFormatter.dateFormatWeekdayAndDay = SimpleDateFormat("EEE d", locale)
        // In 24-hour mode the system time format is used; otherwise only the hour and AM/PM are
        // shown, so 14:30 formats as "02 PM".
        DateFormatter.dateFormatShort =
            if (AndroidDateFormat.is24HourFormat(this)) {
                AndroidDateFormat.getTimeFormat(this)
            } else {
                SimpleDateFormat("hh a", locale)
            }
        DateFormatter.dateFormatYear = SimpleDateFormat("MMMM yyyy", locale)

        // Channels exist only on API 26 and later. Creating a channel again with the same ID does
        // not reset settings the user changed, so repeating this on every start keeps user
        // choices. The IDs must match those checked in areNotificationChannelsEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val activityNotificationChannelAlarm =
                NotificationChannel("ActivityNotificationChannelAlarms4",
                    "Alarm",
                    NotificationManager.IMPORTANCE_HIGH)
            activityNotificationChannelAlarm.lightColor = ContextCompat.getColor(this, R.color.primaryLightColor)
            activityNotificationChannelAlarm.enableVibration(false)
            activityNotificationChannelAlarm.enableLights(true)
            // Neither channel plays a sound; the two differ only in vibration, which is off for
            // Alarm and on for Notification.
            activityNotificationChannelAlarm.setSound(null, null)

            notificationManager.createNotificationChannel(activityNotificationChannelAlarm)

            val activityNotificationChannelNotification =
                NotificationChannel("ActivityNotificationChannelNotification5",
                    "Notification",
                    NotificationManager.IMPORTANCE_HIGH)
            activityNotificationChannelNotification.lightColor = ContextCompat.getColor(this, R.color.primaryLightColor)
            activityNotificationChannelNotification.enableVibration(true)
            activityNotificationChannelNotification.enableLights(true)
            activityNotificationChannelNotification.setSound(null, null)

            notificationManager.createNotificationChannel(activityNotificationChannelNotification)
        }

        // Runs off the main thread so onCreate does not wait on the database; DatabaseInitializer
        // hands this application to the start-up task.
        BackgroundExecutor.executor
            .execute(InvokeRunnable {
                TimetableDatabase.getInstance(this@TimetableApplication)
                    .initialize(AppStartupTask(DatabaseInitializer(this@TimetableApplication)))
            })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Registered dynamically with no matching unregister, so the receiver lives as long as
            // the process.
            val intentFilter = IntentFilter("android.app.action.INTERRUPTION_FILTER_CHANGED")
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // The system broadcast names no package, so the action is what is checked.
                    if (intent?.action == NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED) {
                        // Locking on DoNotDisturbManager makes reading and clearing its flag one
                        // step for any other code that locks the same object.
                        synchronized(DoNotDisturbManager) {
                            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (mNotificationManager.isNotificationPolicyAccessGranted) {
                                    // True for alarms-only, total-silence and priority modes;
                                    // INTERRUPTION_FILTER_ALL, meaning Do Not Disturb is off,
                                    // gives false and leaves the flag untouched.
                                    val interruptionFilter = (mNotificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS)
                                            || (mNotificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE)
                                            || (mNotificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY)
                                    if (interruptionFilter) {
                                        // Records whether the app itself turned Do Not Disturb on.
                                        // The in-memory flag is then cleared, so a later change
                                        // made by the user is stored as false.
                                        val turningOnComeFromTheApp = DoNotDisturbManager.turningOnComeFromTheApp
                                        PreferenceManager.getDefaultSharedPreferences(this@TimetableApplication).edit()
                                            .putBoolean("turningOnComeFromTheApp",
                                                turningOnComeFromTheApp)
                                            .apply()
                                        DoNotDisturbManager.turningOnComeFromTheApp = false
                                    }
                                }
                            }
                        }
                    }
                }
            }, intentFilter)
        }

        // Register for reminders activations/disabled
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiverRemindersActivateOrDisabled,
                IntentFilter("INTENT_ACTION_REMINDERS_ACTIVATE_OR_DISABLED"))
    }

    /**
     * Property initialisers run at construction, before onCreate, so this receiver exists when
     * onCreate registers it. Each broadcast re-enqueues the daily reminder job with REPLACE, which
     * cancels the queued job and restarts its one-day period.
     */
    private val receiverRemindersActivateOrDisabled: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            WorkManager.getInstance(this@TimetableApplication)
                .enqueueUniquePeriodicWork("com.example.timetable.work.reminders_creation_tag",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    PeriodicWorkRequest.Builder(ReminderWorker::class.java, 1, TimeUnit.DAYS).build())
        }
    }

    // What the database start-up task runs against.
    // WorkManager starts on demand, with its default settings.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Wraps the application so the start-up task can reach it through getApplication.
     */
    class DatabaseInitializer(private val application: TimetableApplication) {
        fun getApplication(): TimetableApplication = application
    }

    // Debuggable builds always count as premium
    fun isPremium(): Boolean {
        // The || short-circuits, so premiumOwned is read only when the build is not debuggable.
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) || premiumChecker.premiumOwned
    }

    companion object {
        /**
         * True only when both channels created in onCreate are enabled.
         */
        fun areNotificationChannelsEnabled(context: Context): Boolean {
            return (isNotificationChannelEnabled(context, "ActivityNotificationChannelAlarms4")
                    && isNotificationChannelEnabled(context, "ActivityNotificationChannelNotification5"))
        }

        fun isRemindersEnabled(context: Context): Boolean {
            // Defaults to true when the user has never set it.
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("reminders_enabled", true)
        }

        fun isAutomaticWeekRotationEnabled(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_automatic_week_rotation_enabled", true)
        }

        /**
         * Defaults to false, which selects the light palette in onCreate.
         */
        fun isDarkThemeEnabled(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme",
                false)
        }

        /**
         * On API 26 and later, both the app-level notification switch and a channel importance
         * other than IMPORTANCE_NONE are required; below that, only the app-level switch counts.
         */
        fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = mNotificationManager.getNotificationChannel(channelId)
                return NotificationManagerCompat.from(context).areNotificationsEnabled()
                        && channel.importance != NotificationManager.IMPORTANCE_NONE
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        fun updateWidgets(context: Context) {
            // Send broadcast to update widgets
            val widgetUpdateIntent = Intent(context, TimetableAppWidgetProvider::class.java)
            widgetUpdateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val widgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, TimetableAppWidgetProvider::class.java))
            // Broadcasts only when at least one widget is placed; the explicit intent carries
            // every placed widget ID to TimetableAppWidgetProvider.
            if (widgetIds.isNotEmpty()) {
                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                context.sendBroadcast(widgetUpdateIntent)
            }
        }

        fun scheduleBackgroundWork(applicationContext: Context) {
            // REPLACE cancels any job already queued under each unique name and starts a fresh
            // one-day period, so repeated calls never stack duplicate jobs.
            val workPolicy = ExistingPeriodicWorkPolicy.REPLACE

            // Widgets are refreshed before the jobs are scheduled.
            updateWidgets(applicationContext)

            // Schedule Reminders
            WorkManager.getInstance(applicationContext)
                .enqueueUniquePeriodicWork("com.example.timetable.work.reminders_creation_tag",
                    workPolicy,
                    PeriodicWorkRequest.Builder(ReminderWorker::class.java, 1, TimeUnit.DAYS).build())

            // Schedule DoNotDisturb
            WorkManager.getInstance(applicationContext)
                .enqueueUniquePeriodicWork("com.example.timetable.work.work_do_not_disturb_tag",
                    workPolicy,
                    PeriodicWorkRequest.Builder(DoNotDisturbWorker::class.java, 1, TimeUnit.DAYS).build())
        }
    }
}
