/*
 * Exercises the cycle editor opened from the timetable. A cycle, its elements and its join to the
 * first week are written straight through the DAOs, then the timetable is opened and one of the
 * cycle's elements is tapped. The editor's list holds a day row before each element and the add
 * buttons at the end, so every row position used depends on the edits made before it. Saving
 * finishes the editor, and its result is handed back to the timetable with receive, which then
 * shows the new state. Deleting goes through an undo before the cycle row is removed.
 */
package com.melrotor.timetable.screens.timetable.edition.edit.cycle

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.join.WeekCycleJoin
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.findText
import com.melrotor.timetable.screens.timetable.edition.laidOut
import com.melrotor.timetable.screens.timetable.edition.openElement
import com.melrotor.timetable.screens.timetable.edition.openTimetable
import com.melrotor.timetable.screens.timetable.edition.passTime
import com.melrotor.timetable.screens.timetable.edition.receive
import com.melrotor.timetable.screens.timetable.edition.settled
import com.melrotor.timetable.screens.timetable.edition.shows
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ActivityEditCycleTest {

    @After
    fun tearDown() = resetProcessState()

    @Test
    fun editingACycleSavesItsElementsInTheirNewOrderAndTheTimetableFollowsIt() {
        val db = TimetableDatabase.getInstance(startedApp())
        inBackground {
            // Cycle 7 starts today; getAll()[0] joins it to the first stored week and throws if
            // the week table is empty.
            db.cycleDao().insert(listOf(Cycle(7, Calendar.getInstance().time, "1@2@3@4@5@6@7", false)))
            db.cycleActivityDao().insert(listOf(
                    CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport", startHour = 8, durationInMinutes = 90, colorIndex = 2),
                    CycleElement(cycleId = 7, indexInCycle = 1, label = "Art", startHour = 8, durationInMinutes = 90, colorIndex = 2),
                    CycleElement(cycleId = 7, indexInCycle = 2, label = "Music", startHour = 9, durationInMinutes = 45, colorIndex = 3)))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(db.weekDao().getAll()[0].weekId, 7)))
        }
        val timetable = openTimetable()
        val (intent, edit) = timetable.openElement("Sport", ActivityEditCycle::class.java)
        val list = edit.findViewById<RecyclerView>(R.id.recycler)
        // Each call lays the list out again before looking up the holder, so positions reflect
        // every earlier click.
        fun row(position: Int) = list.laidOut().findViewHolderForAdapterPosition(position)!!.itemView
        // Rows: day, element, day, element, day, element, then the add buttons; Music is removed, Chess added and moved up,
        // a break added at the end and Sport moved to 10:30.
        row(3).findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Drawing")
        row(5).findViewById<View>(R.id.button_delete).performClick()
        // With Music's row gone, the add buttons sit right after the third day's row 4. Adding
        // from row 4 puts Chess at row 5 and moves the buttons to row 6. They stay at row 6 after
        // Chess moves above Drawing, which is where the break is added.
        row(4).findViewById<View>(R.id.button_add_activity).performClick()
        row(5).findViewById<EditText>(R.id.auto_complete_text_activity_label).setText("Chess")
        row(5).findViewById<View>(R.id.button_move_above).performClick()
        row(6).findViewById<View>(R.id.button_add_break).performClick()
        // Row 1 is still Sport, because the edits above only changed later rows.
        row(1).findViewById<View>(R.id.button_start_time).performClick()
        (settled(Unit).let { ShadowDialog.getLatestDialog() } as TimePickerDialog).run {
            updateTime(10, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settled(Unit, 200)
        edit.findViewById<View>(R.id.fab).performClick()
        settled(edit) { edit.isFinishing }

        val saved = inBackground { db.cycleActivityDao().getForCycleId(7) }
        // The saved order follows the list: Chess comes before Drawing after its move, and the
        // break comes last with an empty label.
        assertEquals(listOf("Sport" to false, "Chess" to false, "Drawing" to false, "" to true), saved.map { it.label to it.isBreak })
        // Sport keeps 10:30 from the picker. For the next check, Sport and Drawing both have
        // colour 2 and 90 minutes once Music (3 and 45) is removed, so Chess gets 2 and 90.
        assertEquals(listOf(10, 30), saved[0].run { listOf(startHour, startMinute) })
        // The new element took the most common colour and duration of the others.
        assertEquals(listOf(2, 90), saved[1].run { listOf(colorIndex, durationInMinutes) })
        timetable.receive(intent, edit)
        assertTrue(timetable.shows("Sport") && timetable.shows("Chess") && !timetable.shows("Music"))
    }

    @Test
    fun deletingACycleOffersUndoOnTheTimetableAndLettingItGoRemovesIt() {
        val db = TimetableDatabase.getInstance(startedApp())
        inBackground {
            db.cycleDao().insert(listOf(Cycle(7, Calendar.getInstance().time, "1@2@3@4@5@6@7", false)))
            db.cycleActivityDao().insert(listOf(CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport", startHour = 8, durationInMinutes = 90)))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(db.weekDao().getAll()[0].weekId, 7)))
        }
        val timetable = openTimetable()
        // Opens the editor from the timetable's Sport element, deletes, waits for the editor to
        // finish and hands its result back, so the same steps can run twice.
        fun delete() = timetable.openElement("Sport", ActivityEditCycle::class.java).let { (intent, edit) ->
            edit.findViewById<View>(R.id.button_delete).performClick()
            settled(edit) { edit.isFinishing }
            timetable.receive(intent, edit)
        }
        delete()
        assertFalse(timetable.shows("Sport"))
        findText(timetable.window.decorView, timetable.getString(R.string.undo))!!.performClick()
        settled(timetable)
        // Undo clears isDeleting, so the first delete only flags the cycle and keeps its row.
        assertEquals(listOf(false), inBackground { db.cycleDao().getAll() }.map { it.isDeleting })
        assertTrue(timetable.shows("Sport"))

        // The second delete is followed by passTime(10) with no undo, after which the cycle row is
        // gone.
        passTime(2)
        delete()
        passTime(10)
        settled(timetable)
        assertEquals(0, inBackground { db.cycleDao().getAll() }.size)
    }
}
