/*
 * Checks the full-day render screen against RenderData's seed, or against rows written in the test
 * itself. It works through the boards held by each day page's DayFragment. board finds the
 * fragment for a Calendar weekday and reads its view as DayFullViewMvc. labels sorts the element
 * labels, so checks do not depend on layout order. RenderData.idle follows each page change or
 * click so loading and layout have run before views are read. One test changes the default locale
 * and restores it in finally, so later tests see the original first day of week.
 */
package com.melrotor.timetable.screens.timetable.render.day_renderer.full

import android.view.View
import android.widget.CheckBox
import androidx.preference.PreferenceManager
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.screens.week.list.ActivityWeekList
import com.melrotor.timetable.startedApp
import org.robolectric.Robolectric
import java.util.Calendar
import java.util.Locale
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.board.drag.DayFragment
import app.board.drag.DayFullViewMvc
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.edition.add.ActivityAddTimetableElement
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.render.RenderData
import com.melrotor.timetable.screens.timetable.render.RenderData.position
import com.melrotor.timetable.screens.timetable.render.RenderData.today
import com.melrotor.timetable.screens.timetable.render.RenderData.tomorrow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullDayTimetableTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * first throws if no DayFragment for that weekday exists yet.
     */
    private fun board(activity: ActivityFullTimetableRender, day: Int) = activity.supportFragmentManager.fragments
            .filterIsInstance<DayFragment>().first { it.dayOfWeek == day }.viewMvc as DayFullViewMvc

    /**
     * Every element view is expected to carry a cycle, since cycle!! throws otherwise.
     */
    private fun labels(board: DayFullViewMvc) = board.elementViews.map { it.cycle!!.label }.sorted()

    @Test
    fun opensOnTodayOfTheCurrentWeekWithItsElementsAndSwipesToTheOtherDays() {
        RenderData.seed()
        val activity = RenderData.launch().get() as ActivityFullTimetableRender
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(position(today), pager.currentItem)
        val board = board(activity, today)
        // Maths and Physics come from week B, Art is the cycle's element for its second
        // occurrence, and week A's Latin is absent.
        assertEquals(listOf("Art", "Maths", "Physics"), labels(board))
        // B12 is Maths's room, and the two hour labels are the first and last on the board.
        assertTrue(RenderData.texts(board.rootView).containsAll(listOf("B12", "12 AM", "11 PM")))
        assertEquals(View.VISIBLE, board.currentHourIndicator.visibility)
        val (maths, physics) = listOf("Maths", "Physics").map { l -> board.elementViews.first { it.cycle!!.label == l } }
        // the two overlapping activities stand side by side
        assertEquals(maths.rootView.id, (physics.rootView.layoutParams as ConstraintLayout.LayoutParams).startToEnd)

        pager.currentItem = position(tomorrow)
        RenderData.idle()
        // Tomorrow shows History in either week, and Latin only when tomorrow's page falls in week
        // A.
        assertEquals(listOf("History") + if (RenderData.tomorrowInNextWeek) listOf("Latin") else emptyList(), labels(board(activity, tomorrow)))

        pager.currentItem = position(today)
        RenderData.idle()
        // Tapping the element's background starts the editor for a result, carrying the activity's
        // id.
        maths.rootView.findViewById<View>(R.id.container_for_background).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ActivityEditActivity::class.java.name, edit.component!!.className)
        assertEquals(RenderData.maths.id, edit.getLongExtra("intent_timetable_element_id", -1))
    }

    @Test
    fun centreOnNowScrollsToTheCurrentHourAndAnHourTapOffersToAdd() {
        RenderData.seed()
        val activity = RenderData.launch().get() as ActivityFullTimetableRender
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val board = board(activity, today)
        // Scrolling down a whole grid height and moving to tomorrow takes both the page and the
        // scroll away from now before centring.
        board.scrollView.scrollY = board.hourGrid.height
        pager.currentItem = position(tomorrow)
        RenderData.idle(300)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_center).actionView!!
                .findViewById<View>(R.id.button_center).performClick()
        RenderData.idle()
        assertEquals(position(today), pager.currentItem)
        val top = board.currentHourIndicator.top
        // After centring, the indicator's top lies within the visible scroll window.
        assertTrue(top in board.scrollView.scrollY..board.scrollView.scrollY + board.scrollView.height)

        // Hour blocks are tagged with their hour. Tapping 16 shows the add button, and the add
        // screen is started with that hour.
        board.hourBlock.rootView.findViewWithTag<View>(16).performClick()
        assertEquals(View.VISIBLE, board.addActivityButton.visibility)
        board.addActivityButton.findViewById<View>(R.id.button).performClick()
        val add = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ActivityAddTimetableElement::class.java.name, add.component!!.className)
        assertEquals(16, add.getIntExtra("intent_hour_of_day", -1))
    }

    @Test
    fun withASingleWeekNextWeeksPageShowsTheCycleElementOfItsOwnDate() {
        val locale = Locale.getDefault()
        // yesterday's weekday is next week's page unless today starts the week
        if (today == Calendar.getInstance().firstDayOfWeek) Locale.setDefault(if (today == Calendar.MONDAY) Locale.US else Locale.UK)
        // If today is Monday and Monday starts the week, US makes Sunday the first day; any other
        // today that starts the week gets UK, whose week starts on Monday. Calendar.getInstance(),
        // used by position, follows the new default.
        try {
            val app = startedApp()
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
            val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
            val day = yesterday[Calendar.DAY_OF_WEEK]
            inBackground {
                val db = TimetableDatabase.getInstance(app)
                // The cycle starts yesterday and falls only on yesterday's weekday, so its next
                // occurrence after yesterday is six days from today.
                db.cycleDao().insert(listOf(Cycle(7, yesterday.time, "$day", false)))
                db.cycleActivityDao().insert(listOf(CycleElement(cycleId = 7, indexInCycle = 0, label = "Karate"),
                        CycleElement(cycleId = 7, indexInCycle = 1, label = "Judo")))
                db.joinCycleDao().insert(listOf(WeekCycleJoin(db.weekDao().getAll().single().weekId, 7)))
            }
            // No seed is run, so only this cycle and the default week exist.
            val activity = RenderData.launch().get() as ActivityFullTimetableRender
            activity.findViewById<ViewPager>(R.id.pager).currentItem = position(day)
            RenderData.idle()
            // the page stands for the day six days ahead, the cycle's second day
            assertEquals(listOf("Judo"), labels(board(activity, day)))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun turningTheWeekRotationOffShowsTheFirstWeekWhenTheTimetableIsBack() {
        RenderData.seed()
        val controller = RenderData.launch()
        val activity = controller.get() as ActivityFullTimetableRender
        // With rotation on, week B's activities and the cycle joined to B show today.
        assertEquals(listOf("Art", "Maths", "Physics"), labels(board(activity, today)))
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_week, 0)
        val list = Robolectric.buildActivity(ActivityWeekList::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The timetable is paused while the week list changes the setting and resumed afterwards,
        // as when returning to it.
        controller.pause()
        list.findViewById<CheckBox>(R.id.checkbox_automatic_week_rotation).performClick()
        list.finish()
        RenderData.idle()
        controller.resume()
        RenderData.idle()
        // With rotation off, only week A shows: Latin stays, while week B's Maths and Physics and
        // the cycle's Art disappear.
        assertEquals(listOf("Latin"), labels(board(activity, today)))
    }

    @Test
    fun anElementSitsBesideTheElementItOverlapsInTheNextColumn() {
        val app = startedApp()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
        inBackground {
            val db = TimetableDatabase.getInstance(app)
            val week = db.weekDao().getAll().single()
            // columns: A1 8-10 then A2 10-11 on the left, B1 8-9 then B2 9-11 on the right
            listOf(Activity2(0, "$today", "A1", "", 1, 8, 0, 120), Activity2(0, "$today", "B1", "", 2, 8, 0, 60),
                    Activity2(0, "$today", "B2", "", 3, 9, 0, 120), Activity2(0, "$today", "A2", "", 4, 10, 0, 60)).forEach {
                // Each activity's new id is joined to the single week as soon as it is inserted.
                db.weekActivityDao().insert(listOf(WeekActivityJoin(week.weekId, db.activityDao().insert(it))))
            }
        }
        // No seed is run, so only these four activities are on today's board.
        val board = board(RenderData.launch().get() as ActivityFullTimetableRender, today)
        val (b2, a2) = listOf("B2", "A2").map { l -> board.elementViews.first { it.cycle!!.label == l } }
        // A2 ends where B2, the element it overlaps, starts; B1 is over before A2 begins
        assertEquals(b2.rootView.id, (a2.rootView.layoutParams as ConstraintLayout.LayoutParams).endToStart)
    }
}
