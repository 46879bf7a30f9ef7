/*
 * Covers the activity editor. Activities and cycle elements are written straight through the DAOs,
 * the timetable is opened, and the element is opened from it by its visible room text; the test
 * then edits, saves and reads the rows back. Besides saving the edited activity, the editor can
 * offer the same changes to similar activities and cycle elements in a dialog. Deleting shows an
 * undo on the timetable once it receives the editor's result. db is created lazily from the
 * started application, so each test gets the instance belonging to its own process state, which is
 * reset after every test.
 */
package com.melrotor.timetable.screens.timetable.edition.edit.activity

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.chooseAlarmSound
import com.melrotor.timetable.screens.timetable.edition.findText
import com.melrotor.timetable.screens.timetable.edition.laidOut
import com.melrotor.timetable.screens.timetable.edition.openElement
import com.melrotor.timetable.screens.timetable.edition.openTimetable
import com.melrotor.timetable.screens.timetable.edition.passTime
import com.melrotor.timetable.screens.timetable.edition.receive
import com.melrotor.timetable.screens.timetable.edition.settled
import com.melrotor.timetable.screens.timetable.edition.shows
import com.melrotor.timetable.screens.timetable.edition.texts
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ActivityEditActivityTest {

    @After
    fun tearDown() = resetProcessState()

    private val db by lazy { TimetableDatabase.getInstance(startedApp()) }

    /**
     * Inserts an activity for today's weekday, starting at hour:00 and lasting 60 minutes, joins
     * it to the first stored week, saves the tag "oral" with it and returns its new id. The id is
     * set on the object before saveToDatabase, so that call sees the inserted id.
     */
    private fun stored(label: String, room: String, hour: Int): Long {
        val activity = Activity2(0, "${Calendar.getInstance()[Calendar.DAY_OF_WEEK]}", label, room, 1, hour, 0, 60)
        val database = db
        return inBackground {
            activity.id = database.activityDao().insert(activity)
            database.weekActivityDao().insert(listOf(WeekActivityJoin(database.weekDao().getAll()[0].weekId, activity.id)))
            activity.saveToDatabase(database, arrayListOf("oral"))
            activity.id
        }
    }

    /**
     * Reads the stored row back by id through activityRoomDao inside inBackground.
     */
    private fun row(id: Long) = db.let { inBackground { it.activityRoomDao().getById(id) } }

    @Test
    fun editingShowsTheStoredValuesAndSavesTheNewOnesToTheTimetable() {
        val id = stored("Maths", "B12", 9)
        val timetable = openTimetable()
        val (intent, edit) = timetable.openElement("B12", ActivityEditActivity::class.java)
        // The editor fills its fields from the stored row, so the wait is given a condition that
        // both stored values are on screen, with 10_000 passed as its limit.
        settled(Unit, 10_000) { edit.shows("Maths") && edit.shows("B12") }
        assertTrue(edit.shows("Maths") && edit.shows("B12"))
        edit.findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Physics")
        edit.findViewById<View>(R.id.button_start_time).performClick()
        (settled(Unit).let { ShadowDialog.getLatestDialog() } as TimePickerDialog).apply { updateTime(10, 15) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.findViewById<View>(R.id.fab).performClick()
        settled(edit) { edit.isFinishing }

        // Fields that were not touched keep their stored values: room B12, duration 60 and the tag
        // oral.
        assertEquals(listOf("Physics", "B12", 10, 15, 60), row(id).run { listOf(label, room, startHour, startMinute, duration) })
        assertEquals(listOf("oral"), inBackground { db.activityTagDao().getTagsForActivity(id) }.map { it.label })
        timetable.receive(intent, edit)
        assertTrue(timetable.shows("Physics"))
    }

    @Test
    fun similarActivitiesTakeOnlyTheFieldsTickedForThemWithTheChosenAlarmSound() {
        val id = stored("Maths", "B12", 9)
        // The second activity shares only its label with the first; its room C3 and hour 14
        // differ.
        val similar = stored("Maths", "C3", 14)
        val (_, edit) = openTimetable().openElement("B12", ActivityEditActivity::class.java)
        edit.findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Physics")
        edit.findViewById<EditText>(R.id.edit_text_room).setText("Lab")
        edit.findViewById<View>(R.id.button_reminder).performClick()
        chooseAlarmSound("Cheerful")
        edit.findViewById<View>(R.id.fab).performClick()
        // The label and reminder were the same as the edited one's, so they come ticked; the room differed, so it does not.
        val offer = settled(Unit).let { ShadowDialog.getLatestDialog() } as AlertDialog
        // The offer lists the reminder with the chosen sound's name in brackets.
        assertTrue(texts(offer.window!!.decorView).any { it.endsWith("(Cheerful)") })
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settled(edit) { edit.isFinishing }

        assertEquals(listOf("Physics", "Lab", 4), row(id).run { listOf(label, room, reminderFlag) })
        // The similar activity takes the new label and the same reminderFlag 4 as the edited one.
        // It keeps its own room C3 and start hour 14, because the room was not ticked.
        assertEquals(listOf("Physics", "C3", 14, true, 4), row(similar).run { listOf(label, room, startHour, reminderAlarm, reminderFlag) })
    }

    @Test
    fun deletingOffersUndoOnTheTimetableAndLettingItGoRemovesTheActivity() {
        val id = stored("Maths", "B12", 9)
        val timetable = openTimetable()
        val (intent, edit) = timetable.openElement("B12", ActivityEditActivity::class.java)
        // The first delete only archives the row: after undo, the row is still there with archived
        // false.
        edit.findViewById<View>(R.id.button_delete).performClick()
        settled(edit) { edit.isFinishing }
        timetable.receive(intent, edit)
        assertFalse(timetable.shows("B12"))
        // x_removed, formatted with the label, is the message the timetable shows next to its undo
        // action.
        assertTrue(timetable.shows(timetable.getString(R.string.x_removed, "Maths")))

        findText(timetable.window.decorView, timetable.getString(R.string.undo))!!.performClick()
        settled(timetable)
        assertEquals(listOf("Maths", false), row(id).run { listOf(label, archived) })
        assertTrue(timetable.shows("B12"))

        // Time is advanced before the second delete. After it, passTime(10) with no undo lets the
        // row be removed from the database entirely.
        passTime(2)
        val (again, edit2) = timetable.openElement("B12", ActivityEditActivity::class.java)
        edit2.findViewById<View>(R.id.button_delete).performClick()
        settled(edit2) { edit2.isFinishing }
        timetable.receive(again, edit2)
        passTime(10)
        settled(timetable)
        assertEquals(0, inBackground { db.activityRoomDao().getAll() }.size)
    }

    @Test
    fun aSimilarCycleElementShowsAndTakesTheNewColourAndKeepsItsPlaceInTheCycle() {
        val id = stored("Maths", "B12", 9)
        inBackground {
            // Cycle 7 holds one element at indexInCycle 3, with colorIndex 1, room B12 and hour
            // 14, tagged oral like the activity.
            db.cycleDao().insert(listOf(Cycle(7, Calendar.getInstance().time, "1@2@3@4@5@6@7", false)))
            // Fourth in its cycle, so its place equals the new colour; only its colour differs.
            val element = CycleElement(cycleId = 7, indexInCycle = 3, label = "Maths", colorIndex = 1, room = "B12", startHour = 14, durationInMinutes = 60)
            element.cycleActivityId = db.cycleActivityDao().insert(element)
            element.saveToDatabase(db, arrayListOf("oral"))
        }
        val (_, edit) = openTimetable().openElement("B12", ActivityEditActivity::class.java)
        edit.findViewById<View>(R.id.button_color).performClick()
        // The main looper is run so the colour picker dialog fragment is added and can be found by
        // its tag.
        ShadowLooper.idleMainLooper()
        edit.supportFragmentManager.findFragmentByTag("FragmentColorPickerDialog")!!.view!!.findViewById<RecyclerView>(R.id.recycler)
                .laidOut().findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.view_for_color).performClick()
        edit.findViewById<View>(R.id.fab).performClick()
        // The cycle element had the edited one's colour, so its colour comes ticked, shown as it was.
        val offer = settled(Unit).let { ShadowDialog.getLatestDialog() } as AlertDialog
        val offered = offer.findViewById<RecyclerView>(R.id.recycler)!!.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        // The old-colour swatch shows entry 1 of IntegerListHolder's list, which is the element's
        // colorIndex before the edit.
        assertEquals(IntegerListHolder.integerList!![1], (offered.findViewById<View>(R.id.old_color).background as ColorDrawable).color)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settled(edit) { edit.isFinishing }

        // Both rows end with 3: periodIndex for the activity and colorIndex for the element. The
        // element's indexInCycle also stays 3.
        assertEquals(3, row(id).periodIndex)
        assertEquals(listOf(3, 3), inBackground { db.cycleActivityDao().getAll() }.single().run { listOf(colorIndex, indexInCycle) })
    }
}
