/*
 * Tests the homework list and its editor, TelsaTraActivity, as a user reaches them: from
 * MainActivity through the timetable. Homework is seeded through homeworkDao and activities
 * through activityDao. Each screen is built by launch() from the intent the previous one started,
 * and waitUntil polls because loading and saving finish asynchronously. shown() lays out the
 * window and reads the list as day headings paired with their subjects, which most assertions
 * compare against.
 */
package com.melrotor.timetable.screens.homeworklist

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.dao.Activity2
import app.data.preference.Homework
import com.google.android.material.textfield.TextInputLayout
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.screens.telsatra.TelsaTraActivity
import com.melrotor.timetable.startedApp
import com.melrotor.timetable.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.Date
import java.text.SimpleDateFormat
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeworkListTest {

    @After
    fun tearDown() = resetProcessState()

    @Test
    fun homeworkAddedFromTheTimetableIsListedUnderItsDueDay() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // Maths is given 3 in this position, and the saved homework must end with colorIndex
            // 3, so choosing the subject copies the activity's value.
            db.activityDao().insert(Activity2(0, "${Calendar.MONDAY}", "Maths", "", 3, 10, 0, 60))
            db.activityDao().insert(Activity2(0, "${Calendar.MONDAY}", "Art", "", 5, 12, 0, 60))
        }
        val list = openHomeworkList()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.block_all_done).visibility)
        val edit = openEditor(list, R.id.fab)
        val subject = edit.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_subject_label)
        subject.requestFocus()
        subject.setText("Ma")
        // Only Maths matches the typed prefix, so the adapter settles at one suggestion. The click
        // is sent through onItemClickListener with a view taken from the adapter, as a dropdown
        // tap would send it.
        waitUntil { subject.adapter.count == 1 }
        subject.onItemClickListener.onItemClick(null, subject.adapter.getView(0, null, android.widget.FrameLayout(edit)), 0, 0)
        // A due date one day ahead is why the heading expected below is tomorrow.
        pickDueDate(edit, 1)
        edit.findViewById<EditText>(R.id.edit_text_description).setText("p. 12")
        edit.findViewById<View>(R.id.fab).performClick()
        waitUntil { edit.isFinishing }
        waitUntil { shown(list) == listOf(list.getString(R.string.tomorrow) to listOf("Maths")) }
        val saved = inBackground { db.homeworkDao().getActiveHomework() }.single()
        assertEquals(listOf("Maths", "p. 12", 3), listOf(saved.subject, saved.description, saved.colorIndex))
    }

    @Test
    fun listGroupsHomeworkByDueDayInDateOrderWithSubjectsSorted() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // Four homework fall on three days, two of them today. Physics and physics differ in
            // case and fall on different days, and the one seven days on is headed by next_s with
            // its weekday name.
            db.homeworkDao().add(Homework(0, "Physics", at(7, 8), "", -1, false))
            db.homeworkDao().add(Homework(0, "physics", at(0, 17), "", -1, false))
            db.homeworkDao().add(Homework(0, "History", at(1, 9), "", -1, false))
            db.homeworkDao().add(Homework(0, "Art", at(0, 9), "", -1, false))
        }
        val list = openHomeworkList()
        waitUntil { shown(list).size == 3 }
        assertEquals(listOf(list.getString(R.string.today) to listOf("Art", "physics"),
                list.getString(R.string.tomorrow) to listOf("History"),
                list.getString(R.string.next_s, SimpleDateFormat("EEEE").format(at(7, 8))) to listOf("Physics")),
                shown(list))
    }

    @Test
    fun aNewHomeworkWithoutSubjectOrDueDateIsRefused() {
        val list = openHomeworkList()
        val edit = openEditor(list, R.id.fab)
        edit.findViewById<View>(R.id.fab).performClick()
        // The first save with nothing filled in flags both the subject field and the due-date
        // button, and it leaves the editor open.
        waitUntil { edit.findViewById<TextInputLayout>(R.id.text_input_layout_subject_label).error != null }
        assertFalse(edit.isFinishing)
        assertEquals(edit.getString(R.string.error_enter_a_subject),
                edit.findViewById<TextInputLayout>(R.id.text_input_layout_subject_label).error)
        assertEquals(edit.getColor(R.color.error_text_color),
                edit.findViewById<TextView>(R.id.button_due_date).currentTextColor)
        edit.findViewById<EditText>(R.id.auto_complete_text_subject_label).setText("Maths")
        SystemClock.sleep(1000)
        edit.findViewById<View>(R.id.fab).performClick()
        // With a subject but still no due date, the subject error clears, yet nothing is saved and
        // the editor stays open.
        waitUntil { edit.findViewById<TextInputLayout>(R.id.text_input_layout_subject_label).error == null }
        assertFalse(edit.isFinishing)
        assertEquals(emptyList<Homework>(), inBackground { TimetableDatabase.getInstance(list).homeworkDao().getActiveHomework() })
    }

    @Test
    fun editingAHomeworkSavesTheChange() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground { db.homeworkDao().add(Homework(0, "Maths", at(1, 9), "", -1, false)) }
        val list = openHomeworkList()
        waitUntil { shown(list).isNotEmpty() }
        // R.id.container inside the first homework row opens the editor on that homework rather
        // than on a new one.
        val edit = openEditor(list, R.id.container)
        edit.findViewById<EditText>(R.id.edit_text_description).setText("p. 40")
        edit.findViewById<View>(R.id.fab).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(listOf("Maths" to "p. 40"),
                inBackground { db.homeworkDao().getActiveHomework() }.map { it.subject to it.description })
    }

    @Test
    fun doneHomeworkLeavesTheListUndoBringsItBackAndADismissedSnackbarDeletesIt() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground { db.homeworkDao().add(Homework(0, "Maths", at(1, 9), "", -1, false)) }
        val list = openHomeworkList()
        waitUntil { shown(list).isNotEmpty() }
        // Marking homework done hides the row at once and shows a snackbar, and the snackbar's
        // action brings the row back.
        item(list).findViewById<View>(R.id.button_done).performClick()
        waitUntil { snackbar(list) != null && shown(list).isEmpty() }
        snackbar(list)!!.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { shown(list).isNotEmpty() }
        SystemClock.sleep(1000)
        item(list).findViewById<View>(R.id.button_done).performClick()
        waitUntil { snackbar(list) != null && shown(list).isEmpty() }
        // Five simulated seconds let the second snackbar close without its action being pressed.
        // countRows counts every homework row, done or not, so zero means the row was deleted and
        // not merely hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { inBackground { countRows(db) } == 0 }
    }

    @Test
    fun theTimetablesHomeworkBubbleShowsWhenHomeworkIsDueSoon() {
        val app = startedApp()
        inBackground { TimetableDatabase.getInstance(app).homeworkDao().add(Homework(0, "Maths", at(1, 9), "", -1, false)) }
        val timetable = openTimetable()
        waitUntil { timetable.findViewById<View>(R.id.homework_bubble_indicator).visibility == View.VISIBLE }
    }

    /**
     * NATIVE graphics mode makes the drawable paint real pixels, so the bubble colour can be read
     * from a bitmap. With homework two days and 366 days ahead, the centre pixel must be
     * bubble_orange.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeworkDueAYearAndADayOnIsNotUrgent() {
        val app = startedApp()
        inBackground {
            TimetableDatabase.getInstance(app).homeworkDao().add(Homework(0, "Maths", at(2, 9), "", -1, false))
            TimetableDatabase.getInstance(app).homeworkDao().add(Homework(0, "Art", at(366, 9), "", -1, false))
        }
        val bubble = openTimetable().findViewById<android.widget.ImageView>(R.id.homework_bubble_indicator)
        waitUntil { bubble.visibility == View.VISIBLE }
        val picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        bubble.drawable.apply { setBounds(0, 0, 10, 10) }.draw(Canvas(picture))
        assertEquals(app.getColor(R.color.bubble_orange), picture.getPixel(5, 5))
    }

    @Test
    fun aRowThatShowedAPastDayInRedShowsTodayInTheUsualColour() {
        val app = startedApp()
        inBackground {
            TimetableDatabase.getInstance(app).homeworkDao().add(Homework(0, "Maths", at(-1, 9), "", -1, false))
            TimetableDatabase.getInstance(app).homeworkDao().add(Homework(0, "Art", at(0, 9), "", -1, false))
        }
        val list = openHomeworkList()
        waitUntil { shown(list).size == 2 }
        // Reads the heading colour of a day row in the outer list. Row 0 is yesterday's group and
        // row 1 is today's.
        val label = { row: Int -> list.findViewById<RecyclerView>(R.id.recycler).getChildAt(row).findViewById<TextView>(R.id.text_view_label).currentTextColor }
        val usual = label(1)
        assertEquals(list.getColor(R.color.bubble_red), label(0))
        // Once yesterday's homework is done, today's group shows in row 0. It must take the colour
        // today's heading had before, not keep the red.
        item(list).findViewById<View>(R.id.button_done).performClick()
        waitUntil { shown(list) == listOf(list.getString(R.string.today) to listOf("Art")) }
        assertEquals(usual, label(0))
    }

    /**
     * Counts every row in homework, whatever its state. Callers run it through inBackground.
     */
    private fun countRows(db: TimetableDatabase) =
            db.openHelper.readableDatabase.query("select count(*) from homework").use { it.moveToFirst(); it.getInt(0) }

    /**
     * Moves the current date by daysAhead days and sets the hour. Minutes and seconds keep their
     * current values, so at(0, 9) is today at nine with the current minute.
     */
    private fun at(daysAhead: Int, hour: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, daysAhead)
        set(Calendar.HOUR_OF_DAY, hour)
    }.time

    private fun openTimetable(): Activity {
        val app = startedApp()
        // Saved with commit, which writes synchronously, so the flag is stored before MainActivity
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val timetable = launch(shadowOf(main).nextStartedActivity)
        // Runs the work the timetable posted while starting, before the timetable is returned.
        ShadowLooper.idleMainLooper()
        return timetable
    }

    private fun openHomeworkList(): HomeworkListActivity {
        val timetable = openTimetable()
        timetable.findViewById<View>(R.id.button_homework).performClick()
        // The cast fails the test if the button started anything other than HomeworkListActivity.
        // The wait holds until the progress circle is gone, meaning loading has ended.
        val list = launch(shadowOf(timetable).nextStartedActivity) as HomeworkListActivity
        waitUntil { list.findViewById<View>(R.id.progress_circular).visibility == View.GONE }
        return list
    }

    private fun openEditor(list: HomeworkListActivity, button: Int): TelsaTraActivity {
        // R.id.fab is the list's add button. Any other id is looked up inside the first homework
        // row.
        val view = if (button == R.id.fab) list.findViewById(R.id.fab) else item(list).findViewById<View>(button)
        view.performClick()
        val edit = launch(shadowOf(list).nextStartedActivity) as TelsaTraActivity
        waitUntil { edit.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        return edit
    }

    /**
     * Sets the picker to today plus daysAhead and confirms it. It then runs the main looper so the
     * editor receives the chosen date.
     */
    private fun pickDueDate(edit: TelsaTraActivity, daysAhead: Int) {
        edit.findViewById<View>(R.id.button_due_date).performClick()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, daysAhead) }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun launch(intent: Intent): Activity {
        // The class comes from the intent's component, so any started screen can be built, and
        // asSubclass throws if it is not an Activity. visible() attaches the window so views can
        // be shown and laid out.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    private fun layout(view: View) {
        // Measuring at exactly 1080×1920 makes the RecyclerViews create their children. Only rows
        // that have been laid out can be read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    private fun item(list: HomeworkListActivity): View {
        // Called for its layout side effect, so the nested RecyclerViews have children before they
        // are read.
        shown(list)
        val day = list.findViewById<RecyclerView>(R.id.recycler).getChildAt(0)
        return day.findViewById<RecyclerView>(R.id.recycler).getChildAt(0)
    }

    /** The day headings with the subjects listed under each, as the list shows them. */
    private fun shown(list: HomeworkListActivity): List<Pair<String, List<String>>> {
        val days = list.findViewById<RecyclerView>(R.id.recycler)
        // A day list that is not visible reads as empty.
        if (days.visibility != View.VISIBLE) return emptyList()
        layout(list.window.decorView)
        // Only child views count, so rows beyond the 1920-pixel window would be missed.
        return (0 until days.childCount).map { days.getChildAt(it) }.map { day ->
            val items = day.findViewById<RecyclerView>(R.id.recycler)
            day.findViewById<TextView>(R.id.text_view_label).text.toString() to
                    (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.subject).text.toString() }
        }
    }

    /**
     * Null when no snackbar is shown. Otherwise it climbs two levels from the snackbar's text to
     * the view that also holds its action button.
     */
    private fun snackbar(list: HomeworkListActivity): View? =
            list.findViewById<View>(com.google.android.material.R.id.snackbar_text)?.let { it.parent.parent as View }

}
