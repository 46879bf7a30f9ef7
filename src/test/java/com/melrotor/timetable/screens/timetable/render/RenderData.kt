/*
 * Seeds and opens the timetable for the render tests. seed writes the preferences and the rows.
 * launch starts MainActivity with the launcher intent, follows it to the screen it starts, and
 * waits with idle for the work that screen begins. The weekday values are computed once, when the
 * object is first used, from the Calendar at that moment.
 */
package com.melrotor.timetable.screens.timetable.render

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import app.util.BackgroundExecutor
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.startedApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** A user's two-week timetable written through the app's DAOs; week "B" is the current one. */
object RenderData {
    val today = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
    /**
     * Calendar numbers weekdays 1 to 7, so Saturday wraps to Sunday: 7 % 7 + 1 = 1.
     */
    val tomorrow = today % 7 + 1
    /** Whether tomorrow's page belongs to the next calendar week (and so to the next rotated week). */
    val tomorrowInNextWeek = tomorrow == Calendar.getInstance().firstDayOfWeek
    lateinit var maths: Activity2

    fun seed() {
        val app = startedApp()
        // Setting the first launch a week back is what moves the rotation on, so week B is the
        // current week.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false)
            .putLong("timestamp_app_first_launch", Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -1) }.timeInMillis)
            .commit()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // single() throws unless the database holds exactly one week, which becomes week A.
            val a = db.weekDao().getAll().single()
            db.weekDao().insert(Week(0, "B", 1, 2))
            val b = db.weekDao().getAll().first { it.label == "B" }
            fun add(week: Week, activity: Activity2) = activity.also {
                it.id = db.activityDao().insert(it)
                db.weekActivityDao().insert(listOf(WeekActivityJoin(week.weekId, it.id)))
            }
            maths = add(b, Activity2(0, "$today", "Maths", "B12", 3, 9, 30, 90))
            add(b, Activity2(0, "$today", "Physics", "", 1, 10, 0, 60, // overlaps Maths; enabled = do not disturb
                    reminderEnabled = true, reminderOffset = 10, enabled = true))
            // History goes into whichever week tomorrow's page falls in, so it shows tomorrow in
            // either case.
            add(if (tomorrowInNextWeek) a else b, Activity2(0, "$tomorrow", "History", "", 4, 14, 0, 60))
            // Latin is on today and tomorrow in week A only. It shows today only when rotation is
            // off, and tomorrow only when that page is in the next week.
            add(a, Activity2(0, "$today@$tomorrow", "Latin", "", 5, 8, 0, 45))
            // The cycle started seven days ago with today's weekday as its only day, so today is
            // its second occurrence and shows Art rather than Sport.
            val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.time
            db.cycleDao().insert(listOf(Cycle(7, start, "$today", false)))
            db.cycleActivityDao().insert(listOf(
                    CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport", startHour = 13, durationInMinutes = 90),
                    CycleElement(cycleId = 7, indexInCycle = 1, label = "Art", startHour = 13, durationInMinutes = 90)))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(b.weekId, 7)))
        }
    }

    /** Starts the launcher as Android would and opens the screen it starts. */
    fun launch(): ActivityController<out Activity> {
        val app = startedApp()
        val main = Robolectric.buildActivity(MainActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val next: Intent = shadowOf(main).nextStartedActivity
        // The class comes from the started intent's component, so the screen built is whichever
        // one the launcher chose to start.
        val controller = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
        idle()
        return controller
    }

    fun idle(millis: Long = 0) = repeat(4) {
        // Waiting on an empty task waits until the background executor reaches it, then the main
        // looper runs what is due, moving the clock by millis. Four rounds let work that passes
        // between the two several times complete.
        BackgroundExecutor.executor.submit {}.get()
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Pager position of a Calendar weekday, the locale's first day at 0. */
    fun position(day: Int) = (day - Calendar.getInstance().firstDayOfWeek + 7) % 7

    /** Starts the launcher with the given render view chosen. */
    fun launchWith(view: String): ActivityController<out Activity> {
        PreferenceManager.getDefaultSharedPreferences(startedApp()).edit().putString("mainActivity", view).commit()
        return launch()
    }

    fun texts(v: View): List<String> = when {
        // Hidden views and everything under them are skipped; a Button, being a TextView,
        // contributes its text.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
