/*
 * Tests the daily home-screen widget through Robolectric's shadow AppWidgetManager. It covers what
 * the widget lists for today or for the next day that has elements, where its add button and rows
 * lead, and when it is refreshed. Data is written straight into the database. addWidget then
 * creates the widget and polls for the ".widget_datas" file in filesDir, which the tests treat as
 * the sign that the provider's background load is done. List rows are read separately from
 * WidgetService's view factory, as a launcher reads them. Intents sent from the widget go to
 * MainActivity, whose own started activities reveal the add or edit screen it forwards to.
 */
package com.melrotor.timetable.widget.daily

import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.cycle.Cycle
import app.cycle.CycleElement
import app.util.DateFormatter
import app.data.dao.Activity2
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.edition.edit.cycle.ActivityEditCycle
import com.melrotor.timetable.service.WidgetService
import com.melrotor.timetable.service.WidgetUpdateBroadcasterService
import com.melrotor.timetable.startedApp
import com.melrotor.timetable.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TimetableAppWidgetProviderTest {

    @After
    fun tearDown() = resetProcessState()

    /** An activity on every day that lasts until 23:55, so today always shows it. */
    /** The app as started once the terms were accepted. */
    private fun launchedBefore() = startedApp().also {
        // commit writes synchronously, so the flag is set before any screen or widget reads it.
        PreferenceManager.getDefaultSharedPreferences(it).edit().putBoolean("is_first_launch", false).commit()
    }

    private fun addActivity(context: Context, label: String, startMinute: Int, week: String = "A") = inBackground {
        val db = TimetableDatabase.getInstance(context)
        // The element is placed on all seven days, starts startMinute minutes past midnight and
        // lasts 1435 - startMinute minutes, so every element ends at minute 1435, 23:55. For
        // example, startMinute 5 gives a length of 1430. The block returns the new id.
        val activity = Activity2(0, "1@2@3@4@5@6@7", label, "B12", 3, 0, startMinute, 1435 - startMinute)
        activity.id = db.activityDao().insert(activity)
        // single fails unless exactly one stored week has the given label.
        db.weekActivityDao().insert(listOf(WeekActivityJoin(db.weekDao().getAll().single { it.label == week }.weekId, activity.id)))
        activity.id
    }

    /** Adds the widget as the launcher does and waits for the provider's background load to fill it. */
    private fun addWidget(context: Context): View {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        val id = manager.createWidget(TimetableAppWidgetProvider::class.java, R.layout.widget_daily)
        // Polls up to 50 times, idling the main looper each round and sleeping 100 ms while the
        // data file is missing. Once the file exists, the remaining rounds only idle. After about
        // five seconds without the file, the loop simply ends and the assertions report the
        // failure.
        repeat(50) {
            ShadowLooper.idleMainLooper()
            if (!File(context.filesDir, ".widget_datas").exists()) Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
        return manager.getViewFor(id)
    }

    /** The list rows as the launcher gets them from the widget's service. */
    private fun rowViews(): List<RemoteViews> {
        // Builds a new service each call and calls onCreate on the factory before reading count,
        // in the order a launcher uses.
        val factory = Robolectric.buildService(WidgetService::class.java).create().get().onGetViewFactory(Intent())
        factory.onCreate()
        return (0 until factory.count).map { factory.getViewAt(it) }
    }

    /**
     * Each RemoteViews is inflated into a throwaway FrameLayout parent so that its texts can be
     * read.
     */
    private fun rows(context: Context) = rowViews().map { it.apply(context, FrameLayout(context)) }

    private fun label(row: View) = row.findViewById<TextView>(R.id.text_view_label).text.toString()

    /** Taps a row inside the widget's list as the launcher does: its fill-in intent merged into the list's click template. */
    private fun tap(context: Context, list: ListView, row: RemoteViews): Intent {
        // The flag marks the row as a collection child, so its click merges the fill-in intent
        // into the list's pending intent template.
        val view = row.apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(context, list)
        // A one-row adapter, plus measure and layout, places the inflated row inside the list that
        // carries the click template.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = 1
            override fun getItem(position: Int) = null
            override fun getItemId(position: Int) = 0L
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = view
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 500, 500)
        view.findViewById<View>(R.id.button).performClick()
        ShadowLooper.idleMainLooper()
        // The merged intent is started from the application, so it is read from the Application
        // shadow.
        return shadowOf(context as android.app.Application).nextStartedActivity
    }

    private fun started(activity: android.app.Activity) =
            generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun theWidgetListsTodaysElementsInTimeOrder() {
        val app = launchedBefore()
        // Late is added before Early, so the order shown must come from start times, not
        // insertion.
        addActivity(app, "Late", 5)
        addActivity(app, "Early", 0)

        val widget = addWidget(app)
        assertEquals(app.getString(R.string.today), widget.findViewById<TextView>(R.id.widget_title).text.toString())
        val rows = rows(app)
        assertEquals(listOf("Early", "Late"), rows.map(::label))
        assertEquals("B12", rows[0].findViewById<TextView>(R.id.text_view_room).text.toString())
    }

    @Test
    fun aDayWithNothingLeftShowsTheNextDayOfTheNextWeekInTheRotation() {
        val app = launchedBefore()
        // Week A, the current week, stays empty and Maths lives only in B. The widget must
        // therefore skip to the first day of the next week in the rotation.
        TimetableDatabase.getInstance(app).weekDao().let { weeks -> inBackground { weeks.insert(Week(0, "B", 1, -1)); weeks.insert(Week(0, "C", 2, -1)) } }
        addActivity(app, "Maths", 0, "B")

        val widget = addWidget(app)
        // The do-while always moves at least one day, so if today is itself the first day of the
        // week, the date seven days on is chosen.
        val nextWeek = Calendar.getInstance().apply { do add(Calendar.DAY_OF_YEAR, 1) while (this[Calendar.DAY_OF_WEEK] != firstDayOfWeek) }
        assertEquals(DateFormatter.dateFormatWeekdayAndDay!!.format(nextWeek.time), widget.findViewById<TextView>(R.id.widget_title).text.toString())
        assertEquals(listOf("Maths"), rows(app).map(::label))
    }

    @Test
    fun thePlusOpensTheAddScreenForToday() {
        val app = launchedBefore()
        addActivity(app, "Maths", 0)

        addWidget(app).findViewById<View>(R.id.button_add_activity).performClick()
        ShadowLooper.idleMainLooper()
        val open = shadowOf(app).nextStartedActivity
        assertEquals("action_add_new_activity", open.getStringExtra("launched_for"))

        // MainActivity receives the widget's intent and must start the add screen with a timestamp
        // falling on today.
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        val add = started(main).single { it.hasExtra("intent_timestamp") }
        val day = Calendar.getInstance().apply { timeInMillis = add.getLongExtra("intent_timestamp", 0) }
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], day[Calendar.DAY_OF_YEAR])
    }

    @Test
    fun tappingARowOpensThatElementsEditScreenOnItsDay() {
        val app = launchedBefore()
        val id = addActivity(app, "Maths", 0)
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // Cycle 7 on every day, with a Sport element lasting 1435 minutes from hour 0, is
            // joined to the first stored week so that it is listed next to Maths.
            db.cycleDao().insert(listOf(Cycle(7, Calendar.getInstance().time, "1@2@3@4@5@6@7", false)))
            db.cycleActivityDao().insert(listOf(CycleElement(cycleId = 7, label = "Sport", startHour = 0, durationInMinutes = 1435)))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(db.weekDao().getAll()[0].weekId, 7)))
        }

        val list = addWidget(app).findViewById<ListView>(R.id.list_view)
        val rows = rowViews()
        // One loop covers a plain activity and a cycle element. Each row must send
        // "action_open_activity" with today's weekday, and MainActivity must forward to the
        // matching edit screen with the element id (7, the cycle id, for Sport) and a Calendar set
        // to today.
        for ((name, screen, elementId) in listOf(Triple("Maths", ActivityEditActivity::class.java, id), Triple("Sport", ActivityEditCycle::class.java, 7L))) {
            val open = tap(app, list, rows.single { label(it.apply(app, FrameLayout(app))) == name })
            assertEquals(listOf("action_open_activity", Calendar.getInstance()[Calendar.DAY_OF_WEEK]), listOf(open.getStringExtra("launched_for"), open.getIntExtra("dayOfWeek", 0)))
            val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
            val edit = started(main).single { it.hasExtra("intent_timetable_element_id") }
            assertEquals(listOf(screen.name, elementId), listOf(edit.component!!.className, edit.getLongExtra("intent_timetable_element_id", -1)))
            val day = edit.getSerializableExtra("intent_launched_for_calendar") as Calendar
            assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], day[Calendar.DAY_OF_YEAR])
        }
    }

    @Test
    fun savingAChangeInTheAppRefreshesTheWidget() {
        val app = launchedBefore()
        val id = addActivity(app, "Maths", 0)
        addWidget(app)

        val edit = Robolectric.buildActivity(ActivityEditActivity::class.java,
                Intent(app, ActivityEditActivity::class.java).putExtra("intent_timetable_element_id", id)).setup().get()
        // The safe call tolerates the field not existing yet while the screen loads.
        waitUntil { edit.findViewById<EditText>(R.id.auto_complete_text_activity_label)?.text.toString() == "Maths" }
        edit.findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Physics")
        edit.findViewById<View>(R.id.fab).performClick()
        // Saving must rewrite the widget data file; the wait ends when the new label appears in
        // it, and the service rows must then show Physics.
        waitUntil { File(app.filesDir, ".widget_datas").readText().contains("Physics") }
        assertEquals(listOf("Physics"), rows(app).map(::label))
    }

    @Test
    fun theWidgetIsRefreshedWhenItsFirstElementEnds() {
        val app = launchedBefore()
        addActivity(app, "Maths", 0)
        addWidget(app)

        // Job 10006 must be pending with its minimum latency equal, within five seconds, to the
        // time left until 23:55 today, when the only element ends.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(10006)!!
        val end = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 55); set(Calendar.SECOND, 0) }
        assertTrue(Math.abs(end.timeInMillis - System.currentTimeMillis() - job.minLatencyMillis) < 5_000)
        assertEquals(WidgetUpdateBroadcasterService::class.java.name, job.service.className)
        // Earlier broadcasts are cleared, so single() sees only what the job sends.
        shadowOf(app).clearBroadcastIntents()
        // Running the job by hand with null parameters must broadcast exactly one widget update.
        Robolectric.buildService(WidgetUpdateBroadcasterService::class.java).create().get().onStartJob(null)
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).broadcastIntents.single().action)
    }

    @Test
    fun eachNewProviderQuitsTheWorkerThreadOfTheOneBefore() {
        val app = launchedBefore()
        // Counts live threads named "MyWidgetProvider-worker"; the count taken before works as a
        // baseline, so threads already alive are not held against the test.
        val workers = { Thread.getAllStackTraces().keys.count { it.name == "MyWidgetProvider-worker" } }
        val before = workers()
        repeat(3) { addWidget(app) }
        // After three widgets are added, at most one worker above the baseline may remain, so each
        // new provider's start must end the previous provider's worker.
        waitUntil { workers() <= before + 1 }
    }
}
