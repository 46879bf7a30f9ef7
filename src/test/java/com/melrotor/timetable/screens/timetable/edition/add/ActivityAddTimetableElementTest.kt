/*
 * Drives the add screen end to end under Robolectric. A timetable is opened, its floating button
 * starts the add screen, and the test fills in fields, saves, and reads the rows back through the
 * database's DAOs. The add screen is built from the same intent the timetable started, so any
 * extras the timetable put in it reach the screen. That intent is kept so the result can be handed
 * back with receive. resetProcessState runs after every test, so the next test starts from fresh
 * process state.
 */
package com.melrotor.timetable.screens.timetable.edition.add

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.timetable.view.CalendarUtils
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.chooseAlarmSound
import com.melrotor.timetable.screens.timetable.edition.laidOut
import com.melrotor.timetable.screens.timetable.edition.openTimetable
import com.melrotor.timetable.screens.timetable.edition.receive
import com.melrotor.timetable.screens.timetable.edition.settled
import com.melrotor.timetable.screens.timetable.edition.shows
import com.hootsuite.nachos.NachoTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ActivityAddTimetableElementTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * Returns the timetable, the intent its floating button started for a result, and the add
     * screen built and set up from that intent. The intent is read from the timetable's shadow, so
     * the click has to come first.
     */
    private fun openAddScreenFromTheFab() = openTimetable().let { timetable ->
        timetable.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(timetable).nextStartedActivityForResult.intent
        Triple(timetable, intent, settled(Robolectric.buildActivity(ActivityAddTimetableElement::class.java, intent).setup().get()))
    }

    @Test
    fun theFabOpensTheAddScreenWhoseSaveStoresTheActivityAndTheTimetableShowsIt() {
        val (timetable, intent, add) = openAddScreenFromTheFab()
        add.findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Maths")
        add.findViewById<EditText>(R.id.edit_text_room).setText("B12")
        // The trailing space ends the tag, which is saved as "algebra" without it.
        add.findViewById<NachoTextView>(R.id.nacho_text_view_tag).setText("algebra ")
        // Confirming the dialog's positive button is what turns the reminder on; reminderEnabled
        // is asserted true below.
        add.findViewById<View>(R.id.button_reminder).performClick()
        (settled(Unit).let { ShadowDialog.getLatestDialog() } as android.app.AlertDialog)
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settled(Unit, 200)
        add.findViewById<View>(R.id.fab).performClick()
        settled(add) { add.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(add).resultCode)

        val db = TimetableDatabase.getInstance(add)
        val saved = inBackground { db.activityRoomDao().getAll() }.single()
        // Fields left untouched keep their defaults: today's weekday, the current hour, 60
        // minutes, and week "A", the week the database already holds.
        assertEquals(listOf("Maths", "B12", "${Calendar.getInstance()[Calendar.DAY_OF_WEEK]}", Calendar.getInstance()[Calendar.HOUR_OF_DAY], 60),
                listOf(saved.label, saved.room, saved.strDaysOfWeek, saved.startHour, saved.duration))
        assertTrue(saved.reminderEnabled)
        assertEquals(listOf("algebra"), inBackground { db.activityTagDao().getTagsForActivity(saved.id) }.map { it.label })
        assertEquals(listOf("A"), inBackground { db.weekActivityDao().getWeeks(saved.id) }.map { it.label })
        // Handing the add screen's result back to the timetable is what makes it show the new
        // activity.
        timetable.receive(intent, add)
        assertTrue(timetable.shows("Maths"))
    }

    @Test
    fun theCycleTabSavesACycleStartingThatDayWithItsFirstElementAndItsAlarmSound() {
        val (_, _, add) = openAddScreenFromTheFab()
        add.findViewById<ViewPager>(R.id.pager).currentItem = 1
        // The pager's second page is the cycle tab.
        val list = settled(add.supportFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.recycler))
        // Adapter position 1 is the cycle's first element, because a day row comes before each
        // element in the cycle list.
        val row = list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Chess")
        row.findViewById<View>(R.id.button_reminder).performClick()
        chooseAlarmSound("Alarm clock beeps")
        // The holder is looked up again rather than reusing row, so the check reads whatever is
        // bound at position 1 after the sound was chosen.
        assertTrue(list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.widget.Button>(R.id.button_reminder).text.contains("Alarm clock beeps"))
        add.findViewById<View>(R.id.fab).performClick()
        settled(add) { add.isFinishing }

        val db = TimetableDatabase.getInstance(add)
        val cycle = inBackground { db.cycleDao().getAll() }.single()
        // The expected start is midnight today, so it can be compared with the stored Date by
        // plain equality.
        val today = Calendar.getInstance().apply { CalendarUtils.resetToStartOfDay(this) }
        assertEquals(today.time, cycle.startDate)
        assertEquals(listOf("Chess" to 8), inBackground { db.cycleActivityDao().getForCycleId(cycle.cycleId) }.map { it.label to it.alarmRingtoneId })
    }

    @Test
    fun anEmptyLabelIsRefusedWithTheEditorsErrorAndNothingIsSaved() {
        val (_, _, add) = openAddScreenFromTheFab()
        add.findViewById<EditText>(R.id.edit_text_room).setText("B12")
        // Only the room is filled in, so the label is empty when saving.
        add.findViewById<View>(R.id.fab).performClick()
        // The wait is the same one a successful save uses, so a finish that came late would still
        // be seen by the next assertion.
        settled(add) { add.isFinishing }
        assertFalse(add.isFinishing)
        assertTrue(add.shows(add.getString(R.string.label_is_mandatory)))
        assertEquals(0, inBackground { TimetableDatabase.getInstance(add).activityRoomDao().getAll() }.size)
    }
}
