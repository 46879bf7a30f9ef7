/*
 * Checks the week timetable screen. It expects one pager page per week in rotated order, each
 * page's elements grouped by day column, and a scroll offset that carries from page to page. It
 * also covers a tap on the hour grid that offers to add an element at that day and hour, a drawer
 * choice of view that is remembered for the next launch, and the release of a swiped-away page
 * from the view model's listeners. Pages are found through each WeekFragment's "arg_week_id"
 * argument, which the tests match against pager positions.
 */
package com.melrotor.timetable.screens.timetable.render.week_renderer

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import app.data.join.Week
import app.timetable.week.WeekFragment
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.add.ActivityAddTimetableElement
import com.melrotor.timetable.screens.timetable.render.RenderData
import com.melrotor.timetable.screens.timetable.render.RenderData.today
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeekTimetableTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * Returns the viewMvc of the WeekFragment whose "arg_week_id" equals position. Both !! fail at
     * once if the pager has not created that page.
     */
    private fun page(activity: ActivityWeekRender, position: Int) = activity.supportFragmentManager.fragments
            .filterIsInstance<WeekFragment>().first { it.arguments!!.getInt("arg_week_id") == position }.viewMvc!!

    @Test
    fun showsOnePagePerRotatedWeekWithEachDaysElementsAndOffersToAddAtATappedSlot() {
        RenderData.seed()
        val activity = RenderData.launchWith("view_name_week").get() as ActivityWeekRender
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // Titles come back as B then A, so page order follows the week rotation rather than
        // insertion, and page 0 is the current week.
        assertEquals(listOf("B", "A"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(0, pager.currentItem)
        val week = page(activity, 0)
        // The index is today's column position from RenderData, not the Calendar constant. Sorting
        // by the top coordinate reads the elements top to bottom, which is time order on the grid.
        val todays = week.elementsByDay[RenderData.position(today)].sortedBy { it.rootView.top }
        assertEquals(listOf("Maths", "Physics", "Art"), todays.map { it.cycle!!.label })
        // When RenderData reports that tomorrow falls in the next week, tomorrow's column on this
        // page must be empty; otherwise it must hold History.
        assertEquals(if (RenderData.tomorrowInNextWeek) emptyList() else listOf("History"), week.elementsByDay[RenderData.position(RenderData.tomorrow)].map { it.cycle!!.label })

        // Runs pending work for 300 before setting the scroll. The 400 offset set on page 0 must
        // then appear on page 1 once the swipe has been idled.
        RenderData.idle(300)
        week.rootView.findViewById<NestedScrollView>(R.id.scrollview).scrollY = 400
        pager.currentItem = 1
        RenderData.idle()
        assertEquals(400, page(activity, 1).rootView.findViewById<NestedScrollView>(R.id.scrollview).scrollY)

        pager.currentItem = 0
        RenderData.idle()
        val grid = week.rootView.findViewById<View>(R.id.day_grid)
        // The hour rows are found by tag; tag 15 matches the 15 expected later in
        // "intent_hour_of_day".
        val hour = week.hourGrid.findViewWithTag<View>(15)
        // a tap on the hour labels, left of the first day, offers nothing
        hour.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, grid.left - 1f, 5f, 0))
        hour.performClick()
        assertEquals(View.GONE, week.addActivityView.visibility)
        // Aims at the middle of today's column, with the day grid split into seven equal columns.
        // For example, position 2 on a grid 700 wide starting at 100 gives 100 + 700 × 2.5 / 7 =
        // 350.
        val x = grid.left + grid.width * (RenderData.position(today) + 0.5f) / 7
        hour.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 5f, 0))
        hour.performClick()
        week.addActivityView.findViewById<View>(R.id.button).performClick()
        val add = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ActivityAddTimetableElement::class.java.name, add.component!!.className)
        assertEquals(15, add.getIntExtra("intent_hour_of_day", -1))
        // Only the weekday of the passed timestamp is checked, not its date.
        assertEquals(today, Calendar.getInstance().apply { timeInMillis = add.getLongExtra("intent_timestamp", 0) }[Calendar.DAY_OF_WEEK])
    }

    @Test
    fun theViewChosenInTheDrawerOpensAtTheNextStart() {
        RenderData.seed()
        // With nothing chosen yet, launch opens the full day view.
        val full = RenderData.launch().get()
        assertEquals(ActivityFullTimetableRender::class.java, full.javaClass)
        (full as ActivityFullTimetableRender).onNavigationItemSelected(
                full.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.nav_week_view))
        // Choosing the week view in the drawer starts ActivityWeekRender. Once that activity is
        // set up, a fresh launch must open the week view.
        val week = shadowOf(full).nextStartedActivity
        org.robolectric.Robolectric.buildActivity(ActivityWeekRender::class.java, week).setup()
        assertEquals(ActivityWeekRender::class.java, RenderData.launch().get().javaClass)
    }

    @Test
    fun aWeekPageSwipedAwayIsNoLongerKeptByTheViewModel() {
        RenderData.seed()
        val db = TimetableDatabase.getInstance(startedApp())
        // A third week C gives the pager three pages.
        inBackground { db.weekDao().insert(Week(0, "C", 2, 3)) }
        val activity = RenderData.launchWith("view_name_week").get() as ActivityWeekRender
        val first = activity.supportFragmentManager.fragments.filterIsInstance<WeekFragment>().first { it.arguments!!.getInt("arg_week_id") == 0 }
        // swiped page by page: the first page goes once the third is shown
        activity.findViewById<ViewPager>(R.id.pager).apply { currentItem = 1; currentItem = 2 }
        RenderData.idle()
        assertFalse(first.isAdded)
        // The removed fragment must also no longer be held among viewModelWeek's listeners.
        assertFalse(activity.viewModelWeek!!.getListeners().contains(first))
    }
}
