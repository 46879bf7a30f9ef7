package com.melrotor.timetable.widget.daily

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.service.WidgetService
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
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
    private fun addActivity(context: Context, label: String, startMinute: Int) = inBackground {
        val db = TimetableDatabase.getInstance(context)
        val activity = Activity2(0, "1@2@3@4@5@6@7", label, "B12", 3, 0, startMinute, 1435 - startMinute)
        activity.id = db.activityDao().insert(activity)
        db.weekActivityDao().insert(listOf(WeekActivityJoin(db.weekDao().getAll().single().weekId, activity.id)))
        activity.id
    }

    /** Adds the widget as the launcher does and waits for the provider's background load to fill it. */
    private fun addWidget(context: Context): View {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        val id = manager.createWidget(TimetableAppWidgetProvider::class.java, R.layout.widget_daily)
        repeat(50) {
            ShadowLooper.idleMainLooper()
            if (!File(context.filesDir, ".widget_datas").exists()) Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
        return manager.getViewFor(id)
    }

    /** The list rows as the launcher gets them from the widget's service. */
    private fun rows(context: Context): List<View> {
        val factory = Robolectric.buildService(WidgetService::class.java).create().get().onGetViewFactory(Intent())
        factory.onCreate()
        return (0 until factory.count).map { factory.getViewAt(it).apply(context, FrameLayout(context)) }
    }

    private fun started(activity: android.app.Activity) =
            generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun theWidgetListsTodaysElementsInTimeOrder() {
        val app = startedApp()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
        addActivity(app, "Late", 5)
        addActivity(app, "Early", 0)

        val widget = addWidget(app)
        assertEquals(app.getString(R.string.today), widget.findViewById<TextView>(R.id.widget_title).text.toString())
        val rows = rows(app)
        assertEquals(listOf("Early", "Late"), rows.map { it.findViewById<TextView>(R.id.text_view_label).text.toString() })
        assertEquals("B12", rows[0].findViewById<TextView>(R.id.text_view_room).text.toString())
    }

    @Test
    fun thePlusOpensTheAddScreenForToday() {
        val app = startedApp()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
        addActivity(app, "Maths", 0)

        addWidget(app).findViewById<View>(R.id.button_add_activity).performClick()
        ShadowLooper.idleMainLooper()
        val open = shadowOf(app).nextStartedActivity
        assertEquals("action_add_new_activity", open.getStringExtra("launched_for"))

        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        val add = started(main).single { it.hasExtra("intent_timestamp") }
        val day = Calendar.getInstance().apply { timeInMillis = add.getLongExtra("intent_timestamp", 0) }
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], day[Calendar.DAY_OF_YEAR])
    }
}
