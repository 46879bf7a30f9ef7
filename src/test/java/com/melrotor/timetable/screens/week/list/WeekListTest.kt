/*
 * Exercises the week list screen end to end: adding, editing, reordering and deleting weeks. It
 * also checks how those changes move the rotation that getRotatedWeeks derives from the stored
 * first-launch timestamp. Each test reaches the list as a user does, through MainActivity, the
 * timetable screen and the drawer. Screens are then driven by launching by hand the intents each
 * activity records, while background database work is awaited with waitUntil and inBackground. The
 * layout, row and rows helpers force a fixed 1080×1920 layout on a RecyclerView so that view
 * holders exist before they are read or clicked.
 */
package com.melrotor.timetable.screens.week.list

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.widget.CheckBox
import app.data.join.Week
import app.week.list.WeekListAdapter
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowAlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import app.data.join.getRotatedWeeks
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.screens.week.add_or_edit.ActivityAddOrEditWeek
import com.melrotor.timetable.startedApp
import com.melrotor.timetable.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.WeekFields

@RunWith(RobolectricTestRunner::class)
class WeekListTest {

    @After
    fun tearDown() = resetProcessState()

    @Test
    fun addingAWeekCopiesTheChosenWeekAndJoinsTheRotation() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        // A fresh start holds exactly one week, A; single() fails otherwise.
        val a = inBackground { db.weekDao().getAll().single() }
        // Maths linked to week A, plus cycle 7 with one Sport element also linked to A, give the
        // new week something to copy.
        val maths = Activity2(0, "${Calendar.MONDAY}", "Maths", "B12", 3, 10, 0, 60)
        inBackground {
            maths.id = db.activityDao().insert(maths)
            db.weekActivityDao().insert(listOf(WeekActivityJoin(a.weekId, maths.id)))
            db.cycleDao().insert(listOf(Cycle(7, Date(), "${Calendar.MONDAY}", false)))
            db.cycleActivityDao().insert(listOf(CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport")))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(a.weekId, 7)))
        }
        val list = openWeekList()
        list.findViewById<View>(R.id.fab).performClick()
        // Robolectric only records started activities, so the add screen is built from the
        // recorded intent.
        val edit = launch(shadowOf(list).nextStartedActivity) as ActivityAddOrEditWeek
        waitUntil { edit.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        edit.findViewById<EditText>(R.id.edit_text_label).setText("B")
        edit.findViewById<View>(R.id.button_color).performClick()
        // Idles so that the colour picker dialog fragment is attached before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper()
        val colors = edit.supportFragmentManager.findFragmentByTag("FragmentColorPickerDialog")!!.view!!
                .findViewById<RecyclerView>(R.id.recycler)
        layout(colors)
        // Picks colour position 2, which is later checked against b.colorIndex.
        colors.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.view_for_color).performClick()
        ShadowLooper.idleMainLooper()
        val sources = edit.findViewById<RecyclerView>(R.id.recycler)
        layout(sources)
        // Chooses the week at position 1 of the copy-source list. The checks below expect B to
        // hold A's activity and cycle.
        sources.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        edit.findViewById<View>(R.id.fab).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The list started the add screen for a result, so that result is delivered back by hand
        // to make the list reload.
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { list.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        assertEquals(listOf("A", "B"), rows(list))
        val b = inBackground { db.weekDao().getAll() }.single { it.label == "B" }
        assertEquals(2, b.colorIndex)
        assertEquals(listOf(maths.id), inBackground { db.weekActivityDao().getActivitiesByWeek(b.weekId) }.map { it.id })
        assertEquals(listOf(7L), inBackground { db.joinCycleDao().getCyclesByWeek(b.weekId) }.map { it.cycleId })
        // Moving the first-launch timestamp one week back shifts the rotation by one, so with two
        // weeks B becomes current. commit writes synchronously, so the value is in place before
        // getRotatedWeeks reads it.
        val lastWeek = Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -1) }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("timestamp_app_first_launch", lastWeek.timeInMillis).commit()
        assertEquals(listOf("B", "A"), inBackground { getRotatedWeeks(app) }.map { it.label })
        // Toggling the automatic-rotation checkbox must bring the rotation back to A, B.
        list.findViewById<CheckBox>(R.id.checkbox_automatic_week_rotation).performClick()
        assertEquals(listOf("A", "B"), inBackground { getRotatedWeeks(app) }.map { it.label })
    }

    @Test
    fun editingAWeekRefusesAnEmptyLabelAndSavesTheNewOne() {
        val list = openWeekList()
        row(list, 0).findViewById<View>(R.id.image_view_edit).performClick()
        val edit = launch(shadowOf(list).nextStartedActivity) as ActivityAddOrEditWeek
        waitUntil { edit.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        assertEquals("A", edit.findViewById<EditText>(R.id.edit_text_label).text.toString())
        // An empty label must keep the screen open and put the mandatory-label error on the input
        // layout.
        edit.findViewById<EditText>(R.id.edit_text_label).setText("")
        edit.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(edit.isFinishing)
        assertEquals(edit.getString(R.string.label_is_mandatory),
                edit.findViewById<TextInputLayout>(R.id.text_input_layout_label).error)
        edit.findViewById<EditText>(R.id.edit_text_label).setText("Odd")
        SystemClock.sleep(1000)
        edit.findViewById<View>(R.id.fab).performClick()
        waitUntil { edit.isFinishing }
        val db = TimetableDatabase.getInstance(list)
        // Only one week exists, so the stored labels are just the new one.
        assertEquals(listOf("Odd"), inBackground { db.weekDao().getAll() }.map { it.label })
    }

    /** Weeks A, B and C, with the app first launched at the given time. */
    private fun threeWeeksFirstLaunchedAt(millis: Long): TimetableDatabase {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            db.weekDao().insert(Week(0, "B", 1, -1))
            db.weekDao().insert(Week(0, "C", 2, -1))
        }
        // commit writes synchronously, so the timestamp is stored before any screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("timestamp_app_first_launch", millis).commit()
        return db
    }

    @Test
    fun movingAWeekSavesTheOrderAndKeepsTheListsFirstWeekCurrent() {
        // With three weeks and a first launch one week ago, the rotation is shifted by one, so the
        // list opens at B, C, A.
        val db = threeWeeksFirstLaunchedAt(Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -1) }.timeInMillis)
        val app = startedApp()
        val list = openWeekList()
        assertEquals(listOf("B", "C", "A"), rows(list))
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        (recycler.adapter as WeekListAdapter).onItemMove(recycler.findViewHolderForAdapterPosition(0)!!,
                recycler.findViewHolderForAdapterPosition(1)!!)
        // The move is saved in the background, so the test polls the database.
        waitUntil { inBackground { db.weekDao().getAll() }.map { it.label } == listOf("A", "C", "B") }
        // The list's first row stays the current week: after the move the list reads C, B, A, and
        // getRotatedWeeks must return the same order.
        assertEquals(listOf("C", "B", "A"), inBackground { getRotatedWeeks(app) }.map { it.label })
    }

    @Test
    fun aFirstLaunchOnNewYearsDayCountsTheWeeksFromTheWeekItFellIn() {
        val newYearsDay = LocalDate.now().withDayOfYear(1)
        threeWeeksFirstLaunchedAt(newYearsDay.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        val weekStart = WeekFields.of(Locale.getDefault()).dayOfWeek()
        // Counts whole weeks from the start of the week holding 1 January to the start of the
        // current week, using the default locale's first day of week. For example, weeks = 4 makes
        // the first row listOf("A", "B", "C")[4 % 3] = B, followed by C and A.
        val weeks = ChronoUnit.WEEKS.between(newYearsDay.with(weekStart, 1), LocalDate.now().with(weekStart, 1)).toInt()
        assertEquals(List(3) { listOf("A", "B", "C")[(weeks + it) % 3] }, rows(openWeekList()))
    }

    @Test
    fun deletingAWeekRemovesWhatOnlyItHeldAndTheLastWeekIsReplaced() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        val a = inBackground { db.weekDao().getAll().single() }
        // shared is linked to A and B, own only to B. Cycle 7 is joined to A and B, cycle 8 only
        // to B.
        val shared = Activity2(0, "${Calendar.MONDAY}", "Maths", "", 3, 10, 0, 60)
        val own = Activity2(0, "${Calendar.TUESDAY}", "Art", "", 3, 10, 0, 60)
        inBackground {
            val b = db.weekDao().insert(Week(0, "B", 1, -1))
            db.weekDao().insert(Week(0, "C", 2, -1))
            shared.id = db.activityDao().insert(shared)
            own.id = db.activityDao().insert(own)
            db.weekActivityDao().insert(listOf(WeekActivityJoin(a.weekId, shared.id),
                    WeekActivityJoin(b, shared.id), WeekActivityJoin(b, own.id)))
            db.cycleDao().insert(listOf(Cycle(7, Date(), "${Calendar.MONDAY}", false),
                    Cycle(8, Date(), "${Calendar.MONDAY}", false)))
            db.cycleActivityDao().insert(listOf(CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport"),
                    CycleElement(cycleId = 8, indexInCycle = 0, label = "Music")))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(a.weekId, 7), WeekCycleJoin(b, 7), WeekCycleJoin(b, 8)))
        }
        val list = openWeekList()
        // Row 1 is B. Removing it must drop own and cycle 8, which only B held, keep shared and
        // cycle 7 through A, and close the order gap so that C gets order 1.
        delete(list, 1)
        waitUntil { inBackground { db.weekDao().getAll().size == 2 && db.activityDao().getAll().size == 1 } }
        assertEquals(listOf("A" to 0, "C" to 1), inBackground { db.weekDao().getAll() }.map { it.label to it.order })
        assertEquals(listOf(shared.id), inBackground { db.activityDao().getAll() }.map { it.id })
        assertEquals(listOf(7L), inBackground { db.cycleDao().getAll() }.map { it.cycleId })
        // The remaining two weeks are deleted one after the other from row 0. The end state must
        // still hold a single week labelled A with no activities, so the last week is replaced
        // rather than leaving none.
        delete(list, 0)
        delete(list, 0)
        waitUntil { inBackground { db.weekDao().getAll() }.map { it.label } == listOf("A") && rows(list) == listOf("A") &&
                inBackground { db.activityDao().getAll() }.isEmpty() }
        assertEquals(emptyList<Long>(), inBackground { db.activityDao().getAll() }.map { it.id })
    }

    private fun delete(list: ActivityWeekList, position: Int) {
        // Waits for the row to exist, lets a real second pass, taps clear and confirms with the
        // dialog's positive button. It then idles so the work posted by the confirmation runs.
        waitUntil { rows(list).size > position }
        SystemClock.sleep(1000)
        row(list, position).findViewById<View>(R.id.image_view_clear).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun openWeekList(): ActivityWeekList {
        val app = startedApp()
        // Marks the first launch as done before MainActivity starts, so it goes on to the
        // timetable screen. The list is opened through the drawer's nav_week item, and the content
        // becoming visible is taken as the list having loaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val timetable = launch(shadowOf(main).nextStartedActivity)
        timetable.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_week, 0)
        val list = launch(shadowOf(timetable).nextStartedActivity) as ActivityWeekList
        waitUntil { list.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        return list
    }

    private fun launch(intent: Intent): Activity {
        // Resolves the target class by name so that any recorded intent can be launched;
        // asSubclass fails if the class is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    /**
     * An exact 1080×1920 measure and layout make the RecyclerView bind its rows. Without it,
     * findViewHolderForAdapterPosition returns null for rows that were never laid out.
     */
    private fun layout(recycler: RecyclerView) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
    }

    private fun row(list: ActivityWeekList, position: Int): View {
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        layout(recycler)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Every item must fit within the 1920 height, since a position that is not laid out has no
     * view holder and the !! fails.
     */
    private fun rows(list: ActivityWeekList): List<String> {
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        layout(recycler)
        return (0 until recycler.adapter!!.itemCount).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<android.widget.TextView>(R.id.text_view).text.toString()
        }
    }

}
