/*
 * Fills a home-screen widget with the timetable activities still to come, starting from today.
 * onUpdate cancels job 10006 and loads the week rotation on an IO thread. The result is handed on
 * the main thread to WidgetUpdateCallback, together with this provider. updateWidget picks the
 * rotation week for a target day and keeps the activities of that day and the day before that have
 * not ended. It either shows them, writing them as JSON for WidgetService and scheduling job 10006
 * at the first item's end, or retries with the next day. Button and list-item clicks come back as
 * broadcasts to onReceive, which opens MainActivity with matching extras.
 */
package com.melrotor.timetable.widget.daily

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.element.TimetableElement
import app.timetable.view.CalendarUtils
import app.util.DateFormatter
import app.data.join.Week
import app.widget.ContextLoader
import app.widget.WidgetUpdateCallback
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.service.WidgetService
import com.melrotor.timetable.service.WidgetUpdateBroadcasterService
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Calendar

/**
 * The worker thread sits in the companion object, so every instance of this provider sees the same
 * one.
 */
class TimetableAppWidgetProvider : AppWidgetProvider() {

    /**
     * hasWorkerThread guards the first construction, when reading the lateinit field would throw
     * UninitializedPropertyAccessException.
     */
    init {
        // This runs for every new provider instance and replaces the thread held in workerThread,
        // quitting the one before once its queued work has run.
        if (hasWorkerThread()) workerThread.quitSafely()
        workerThread = HandlerThread("MyWidgetProvider-worker")
        workerThread.start()
        Handler(workerThread.looper)
    }

    /**
     * Calls itself one day later until it finds a day with activities or completes a full
     * rotation. It mutates calendarTargetDay and the TimetableElement objects inside weeks. weeks
     * must not be empty, because the week index is taken modulo weeks.size.
     */
    fun updateWidget(
        context: Context,
        jobScheduler: JobScheduler,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?,
        firstLaunch: Boolean,
        calendarTargetDay: Calendar,
        weeks: Array<Week>
    ) {

        /* Initialize new remoteViews from layout and apply theme colors */
        val views =
            RemoteViews(context.packageName, R.layout.widget_daily).apply {
                // RemoteViews cannot take views directly, so the background colors go through
                // setInt with the method name "setBackgroundColor"; only the title block and the
                // list container are themed.
                when {
                    TimetableApplication.isDarkThemeEnabled(context) -> {
                        setInt(
                            R.id.block_title,
                            "setBackgroundColor",
                            ContextCompat.getColor(
                                context,
                                R.color.primaryDarkColor
                            )
                        )
                        setInt(
                            R.id.container_list,
                            "setBackgroundColor",
                            ContextCompat.getColor(
                                context,
                                R.color.dark_background
                            )
                        )
                    }
                    else -> {
                        setInt(
                            R.id.block_title,
                            "setBackgroundColor",
                            ContextCompat.getColor(
                                context,
                                R.color.primaryColor
                            )
                        )
                        setInt(
                            R.id.container_list,
                            "setBackgroundColor",
                            ContextCompat.getColor(
                                context,
                                R.color.light_background
                            )
                        )
                    }
                }
            }

        /* Open Application */
        Intent(context, TimetableAppWidgetProvider::class.java).also { _intent ->
            _intent.action = "action_open_application"
            // Request code 1 here and 2 below give two separate PendingIntents; onReceive tells
            // them apart by action.
            PendingIntent.getBroadcast(context, 1, _intent, PendingIntent.FLAG_UPDATE_CURRENT)
                .also { _openActivityPendingIntent ->
                    views.setOnClickPendingIntent(
                        R.id.button_open_app,
                        _openActivityPendingIntent
                    )
                }
        }
        /* Add a new activity */
        Intent(context, TimetableAppWidgetProvider::class.java).also { _intent ->
            _intent.action = "action_add_new_activity"
            PendingIntent.getBroadcast(context, 2, _intent, PendingIntent.FLAG_UPDATE_CURRENT)
                .also { _addActivityPendingIntent ->
                    views.setOnClickPendingIntent(
                        R.id.button_add_activity,
                        _addActivityPendingIntent
                    )
                }
        }

        // Init calendars for today, the target day and the day before it
        val calendarToday = Calendar.getInstance()
        // Calendar weekday numbers run from 1 (SUNDAY) to 7 (SATURDAY); for a Sunday target the
        // day before is 7.
        val weekDay = calendarTargetDay[Calendar.DAY_OF_WEEK]
        val calendarYesterday =
            Calendar.getInstance().apply { time = calendarTargetDay.time }.also { _calendar ->
                _calendar.add(Calendar.DAY_OF_WEEK, -1)
            }
        val yesterdayWeekDay = calendarYesterday[Calendar.DAY_OF_WEEK]
        // Index of the target week in the rotation of weeks
        val weekIndex = ((calendarTargetDay[Calendar.WEEK_OF_YEAR] -
                calendarToday.get(Calendar.WEEK_OF_YEAR)).let { deltaWeek ->
            when {
                // If the target day is in the next year, the difference goes negative, so the
                // year's week count is added back. For example, today in week 52 of 52 and the
                // target in week 1: -51 + 52 = 1.
                deltaWeek < 0 -> deltaWeek + calendarToday.getActualMaximum(
                    Calendar.WEEK_OF_YEAR
                )
                else -> deltaWeek
            }
        }) % weeks.size
        // Worked week index: today in week 10 and target in week 12 give 2, which is 2 with three
        // rotation weeks and 0 with two. Both filters compare against this single instant, and an
        // element stays only if it ends strictly after it.
        val currentTimeMillis = System.currentTimeMillis()

        // The day before the target belongs to the previous rotation week when the target is the
        // first day of the week. For example, with 3 weeks and weekIndex 0, (3 + 0 - 1) % 3 picks
        // week 2.
        val tempYesterdayList : List<TimetableElement> = when {
            weekDay == calendarToday.firstDayOfWeek -> weeks[(weeks.size + weekIndex - 1) % weeks.size].activitiesByDay[
                yesterdayWeekDay
            ]
            else -> weeks[weekIndex].activitiesByDay[yesterdayWeekDay]
        }.apply {
            // Anchors each element to the day before the target, so one that runs past midnight
            // can still end after now and be kept.
            for (t in this) {
                t.setCurrentStartTime(calendarYesterday)
            }
        }.filter { it.currentEndTimeInMillis > currentTimeMillis }

        val tempTodayList: List<TimetableElement> =
            weeks[weekIndex].activitiesByDay[weekDay].apply {
                // Sets the current start and end times in place on the shared elements before
                // filtering by end time.
                for (t in this) {
                    t.setCurrentStartTime(calendarTargetDay)
                }
            }.filter { it.currentEndTimeInMillis > currentTimeMillis }

        // Carried-over elements from the day before come first, and list[0] is the one whose end
        // time drives the refresh job below.
        val list : ArrayList<TimetableElement> = arrayListOf<TimetableElement>().apply {
            addAll(tempYesterdayList)
            addAll(tempTodayList)
        }
        /* Day without activities */
        if (!firstLaunch && weekIndex == 0 && weekDay == calendarToday[Calendar.DAY_OF_WEEK] && list.isEmpty()) {
            // Stops the search once a whole rotation has been scanned. With a 2-week rotation and
            // no activities, today (firstLaunch) recurses, day +7 has weekIndex 1 and goes on, and
            // day +14 returns to weekIndex 0 on today's weekday. On firstLaunch an empty today
            // always moves on to the next day.
            appWidgetIds?.forEach { appWidgetId ->
                views.setTextViewText(R.id.widget_title, context.getString(R.string.today))
                views.setViewVisibility(R.id.list_view, View.GONE)
                views.setViewVisibility(R.id.no_activity, View.VISIBLE)
                appWidgetManager?.updateAppWidget(appWidgetId, views)
            }
            // No refresh job is scheduled on this path.
            return
        }
        /* Day with activities */
        views.setViewVisibility(R.id.list_view, View.VISIBLE)
        // Undoes a previous "no activity" state, because the RemoteViews are rebuilt from the
        // layout each time.
        views.setViewVisibility(R.id.no_activity, View.GONE)

        /* Schedule a job at the end of the next activity to refresh widget display */
        if (list.isNotEmpty()) {
            (list[0].currentEndTimeInMillis - System.currentTimeMillis() + 10)
                .also { value ->
                    ComponentName(context, WidgetUpdateBroadcasterService::class.java).also { _serviceComponent ->
                        JobInfo.Builder(10006, _serviceComponent).let { _builder ->
                            _builder.setMinimumLatency(value)
                            // Equal minimum latency and deadline pin the run to one moment; the
                            // +10 ms places it just after list[0] ends, so that element fails the
                            // filter then. An end one hour ahead gives 3,600,010 ms. Scheduling id
                            // 10006 again replaces a pending job with that id.
                            _builder.setOverrideDeadline(value)
                            jobScheduler.schedule(_builder.build())
                        }
                    }
                }
            // Every widget id gets the same list, so the file is rewritten with identical content
            // once per id and one RemoteViews object is shared.
            appWidgetIds?.forEach { appWidgetId ->
                /* Creating Array with all formatted informations */
                JSONArray(ArrayList<JSONObject>(list.map { _timetableElement ->
                    JSONObject().also { _jsonObject ->
                        // The id the edit screens take (activity id or cycle id), as BaseEditActivity passes.
                        _jsonObject.accumulate(
                            "id",
                            _timetableElement.lastAlarmTimestamp
                        )
                        // "kindOfElement" carries the element's room property and "room" carries
                        // its description; onReceive forwards "kindOfElement" as a string extra.
                        _jsonObject.accumulate("kindOfElement", _timetableElement.room)
                        // The target weekday is written for every element, including those carried
                        // over from the day before.
                        _jsonObject.accumulate("dayOfWeek", weekDay)
                        _jsonObject.accumulate("label", _timetableElement.label)
                        _jsonObject.accumulate("room", _timetableElement.description)
                        _jsonObject.accumulate("colorIndex", _timetableElement.colorIndex)
                        // Both formatters are unwrapped with !!, so a null formatter throws
                        // NullPointerException here.
                        _jsonObject.accumulate("startHour", DateFormatter.dateFormatSameDay!!.format(
                            _timetableElement.currentStartDate
                        ))
                        _jsonObject.accumulate("endHour", DateFormatter.dateFormatSameDay!!.format(
                            _timetableElement.currentEndDate
                        ))
                        _jsonObject.accumulate(
                            "reminderStatus",
                            when {
                                // reminderStatus is 0 when the reminder is active and both
                                // channels and reminders are enabled, 2 when it is active but
                                // either is disabled, and 1 when it is inactive.
                                _timetableElement.reminder.reminderIsActive -> {
                                    when {
                                        !TimetableApplication.areNotificationChannelsEnabled(
                                            context
                                        ) || !TimetableApplication.isRemindersEnabled(
                                            context
                                        ) -> 2
                                        else -> 0
                                    }
                                }
                                else -> 1
                            }
                        )
                        _jsonObject.accumulate(
                            "doNotDisturb",
                            when {
                                // doNotDisturb is 1 for breaks and 0 for anything else.
                                _timetableElement.isBreak -> 1
                                else -> 0
                            }
                        )
                    }
                })).also { _array ->
                    JSONObject().also { _jsonObject ->
                        _jsonObject.accumulate("timetable_elements", _array)
                        // The array is wrapped under "timetable_elements" and written as UTF-8 to
                        // the app's private files directory; append is false, so each write
                        // replaces the file.
                        File(context.filesDir, ".widget_datas").also { _file ->
                            _jsonObject.toString().toByteArray(Charsets.UTF_8).also { _bytes ->
                                FileOutputStream(_file, false).also { _outputStream ->
                                    _outputStream.write(_bytes)
                                    _outputStream.close()
                                }
                            }
                        }
                    }
                }
                /* Set adapter */
                Intent(context, WidgetService::class.java).also { _intentService ->
                    views.setRemoteAdapter(R.id.list_view, _intentService)
                    /* Click template for the list items */
                    Intent(
                        context,
                        TimetableAppWidgetProvider::class.java
                    ).also { _startActivityTemplate ->
                        _startActivityTemplate.data = Uri.parse(
                            _intentService.toUri(Intent.URI_INTENT_SCHEME)
                        )
                        // Item clicks broadcast this template to the provider, merged with each
                        // row's fill-in intent; onReceive's action_open_activity branch reads the
                        // id, dayOfWeek and kindOfElement extras.
                        views.setPendingIntentTemplate(
                            R.id.list_view,
                            PendingIntent.getBroadcast(
                                context,
                                0,
                                _startActivityTemplate,
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )
                    }
                }
                // This per-id update goes out before the title is set; the bulk update after the
                // loop sends the titled views.
                appWidgetManager?.updateAppWidget(appWidgetId, views)
                /* Update title */
                if (firstLaunch) {
                    views.setTextViewText(R.id.widget_title, context.getString(R.string.today))
                } else {
                    views.setTextViewText(
                        R.id.widget_title, DateFormatter.dateFormatWeekdayAndDay!!.format(calendarTargetDay.time)
                    )
                }
            }
            appWidgetManager?.updateAppWidget(appWidgetIds, views)
            // Tells the list's RemoteViewsFactory to reload its data, which the per-id updates
            // alone do not trigger.
            appWidgetManager?.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view)
            return
        }
        /* If there is no activities, try the next day */
        updateWidget(context, jobScheduler, appWidgetManager, appWidgetIds, false,
            calendarTargetDay.apply {
                // Moves the caller's calendar to midnight of the next day, so the retry's filters
                // and title use that date; firstLaunch is false from here on.
                CalendarUtils.resetToStartOfDay(this)
                set(Calendar.HOUR_OF_DAY, 0)
                add(Calendar.DAY_OF_WEEK, 1)
            }, weeks)
    }

    /**
     * Each branch rebuilds a MainActivity intent; FLAG_ACTIVITY_NEW_TASK is needed because a
     * receiver context has no activity task. Unknown actions only reach the superclass.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        when {
            intent?.action == "action_open_activity" -> {
                Intent(context, MainActivity::class.java).also { _intent ->
                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    _intent.putExtra("launched_for", "action_open_activity")
                    // Missing extras fall back to 0 for id and dayOfWeek and to null for
                    // kindOfElement.
                    _intent.putExtra("id", intent.getLongExtra("id", 0))
                    // A Calendar weekday, 1 (SUNDAY) to 7 (SATURDAY), as MainActivity expects.
                    _intent.putExtra("dayOfWeek", intent.getIntExtra("dayOfWeek", 0))
                    _intent.putExtra("kindOfElement", intent.getStringExtra("kindOfElement"))

                    context?.startActivity(_intent)
                }
            }
            intent?.action == "action_add_new_activity" -> {
                Intent(context, MainActivity::class.java).also { _intent ->
                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    _intent.putExtra("launched_for", "action_add_new_activity")
                    // Uses the weekday of the moment of the click, not the day the widget is
                    // showing.
                    _intent.putExtra(
                        "dayOfWeek",
                        Calendar.getInstance()[Calendar.DAY_OF_WEEK]
                    )
                    context?.startActivity(_intent)
                }
            }
            // Opens MainActivity with no extras.
            intent?.action == "action_open_application" -> {
                Intent(context, MainActivity::class.java).also { _intent ->
                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(_intent)
                }
            }
        }
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // Returns after the superclass call when there is no context, since the system services
        // below need one.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (context == null) return

        /* Cancel the pending update job before loading the data again */
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Drops any pending refresh so that only the job scheduled after the coming reload
        // remains.
        jobScheduler.cancel(10006)

        /* Load the data in background, then update the widgets with it (fire & forget) */
        val calendarTarget = Calendar.getInstance()
        // The loader's result is cast unchecked to an array of weeks. The callback receives the
        // current time as the target day, and the returned subscription is not kept.
        @Suppress("UNCHECKED_CAST")
        (Single.fromCallable(ContextLoader(context)) as Single<Array<Week>>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(WidgetUpdateCallback(this, context, jobScheduler, appWidgetManager, appWidgetIds, calendarTarget))
    }

    companion object {
        /**
         * Process-wide and replaced by every new provider instance; only the latest assignment is
         * held.
         */
        lateinit var workerThread: HandlerThread

        /**
         * Property-reference check that reports whether the lateinit field has been assigned,
         * without reading it.
         */
        private fun hasWorkerThread() = ::workerThread.isInitialized
    }
}
