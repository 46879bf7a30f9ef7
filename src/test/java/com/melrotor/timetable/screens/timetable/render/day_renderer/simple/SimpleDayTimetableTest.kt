/*
 * Drives the simple day timetable screen under Robolectric and checks what a user sees and can do
 * there. After RenderData seeds data and launches the screen under the "view_name_simple" view
 * name, the test reads each day page from the pager's DaySimpleFragment instances. It compares the
 * row texts and marker icons, swipes to tomorrow and back, then taps a row and checks which edit
 * screen is started. Process state is reset after every test.
 */
package com.melrotor.timetable.screens.timetable.render.day_renderer.simple

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.timetable.day2.DaySimpleFragment
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.render.RenderData
import com.melrotor.timetable.screens.timetable.render.RenderData.position
import com.melrotor.timetable.screens.timetable.render.RenderData.today
import com.melrotor.timetable.screens.timetable.render.RenderData.tomorrow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleDayTimetableTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * Picks the fragment whose dayOfWeek equals day and returns the RecyclerView children
     * currently laid out. The view is read with !!, so the pager must already have created that
     * page, which is why the test idles after each page change.
     */
    private fun rows(activity: ActivitySimpleTimetableRender, day: Int) = activity.supportFragmentManager.fragments
            .filterIsInstance<DaySimpleFragment>().first { it.dayOfWeek == day }.view!!.findViewById<RecyclerView>(R.id.content)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsTheDayInStartOrderWithItsMarksSwipesAndOpensAnElement() {
        RenderData.seed()
        val activity = RenderData.launchWith("view_name_simple").get() as ActivitySimpleTimetableRender
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(position(today), pager.currentItem)
        val rows = rows(activity, today)
        // Blank texts are dropped so that a row without a room compares as three strings. Rows are
        // expected in start order, each with its start and end time.
        assertEquals(listOf(listOf("9:30 AM", "11:00 AM", "Maths", "B12"), listOf("10:00 AM", "11:00 AM", "Physics"),
                listOf("1:00 PM", "2:30 PM", "Art")), rows.map { RenderData.texts(it).filter { t -> t.isNotBlank() } })
        // Only the first two rows are checked: the first shows neither the reminder nor the
        // do-not-disturb mark, and the second shows both.
        assertEquals(listOf(false, true), rows.take(2).map { shown(it, R.id.image_view_reminder) })
        assertEquals(listOf(false, true), rows.take(2).map { shown(it, R.id.image_view_do_not_disturb) })

        pager.currentItem = position(tomorrow)
        RenderData.idle()
        assertEquals("History", RenderData.texts(rows(activity, tomorrow).first()).first { it == "History" })

        pager.currentItem = position(today)
        RenderData.idle()
        // Row 0 is Maths, the earliest start. Its button must start ActivityEditActivity for a
        // result with Maths's id under "intent_timetable_element_id"; the -1 default exposes a
        // missing extra.
        rows(activity, today)[0].findViewById<View>(R.id.button).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ActivityEditActivity::class.java.name, edit.component!!.className)
        assertEquals(RenderData.maths.id, edit.getLongExtra("intent_timetable_element_id", -1))
    }
}
