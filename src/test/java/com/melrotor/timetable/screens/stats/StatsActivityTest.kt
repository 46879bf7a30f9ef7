/*
 * Checks the statistics screen against a seeded two-week timetable, reached from the full
 * timetable's navigation menu. fillTimetable writes the activities, and openStats waits for the
 * view model's stats to load. legend reads the shown rows of the resumed StatsFragment as "label
 * details" strings. Each test then changes the chart, the grouping or the filters, and compares
 * the legend and chart entries with minutes worked out from the seed.
 */
package com.melrotor.timetable.screens.stats

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.data.dao.Activity2
import app.data.join.Week
import app.data.join.WeekActivityJoin
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StatsActivityTest {

    @After
    fun tearDown() = resetProcessState()

    /** Week A: Maths Mon+Wed 60 min (Science), Physics Mon 30 min (Science), Art Tue 90 min (Arts); week B: Art Mon 60. */
    private fun fillTimetable() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // The one week startedApp leaves becomes week A; single() fails if there are more.
            val a = db.weekDao().getAll().single()
            val b = Week(0, "B", 1, 2).apply { weekId = db.weekDao().insert(this) }
            fun add(week: Week, days: List<Int>, label: String, start: Int, minutes: Int, tag: String) {
                // Several days are joined with "@" into one activity, so Maths counts once for
                // Monday and once for Wednesday.
                val activity = Activity2(0, days.joinToString("@"), label, "", 1, start, 0, minutes)
                activity.id = db.activityDao().insert(activity)
                db.weekActivityDao().insert(listOf(WeekActivityJoin(week.weekId, activity.id)))
                // Each activity is also saved with one tag, which the tag view groups by.
                activity.saveToDatabase(db, arrayListOf(tag))
            }
            add(a, listOf(Calendar.MONDAY, Calendar.WEDNESDAY), "Maths", 8, 60, "Science")
            add(a, listOf(Calendar.MONDAY), "Physics", 10, 30, "Science")
            add(a, listOf(Calendar.TUESDAY), "Art", 9, 90, "Arts")
            add(b, listOf(Calendar.MONDAY), "Art", 9, 60, "Arts")
        }
    }

    private fun openStats(): StatsActivity {
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_stats, 0)
        val stats = Robolectric.buildActivity(StatsActivity::class.java, shadowOf(render).nextStartedActivity).setup().get()
        // Loading runs on real threads, so this polls in real time for up to ten seconds. Between
        // 10 ms sleeps it idles the main looper until the stats value arrives.
        val deadline = System.currentTimeMillis() + 10000
        while (StatsActivity.getViewModel(stats).stats.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        // One last idle lets the observers of the loaded value fill the views.
        idle()
        return stats
    }

    /**
     * Runs only the tasks due now, without moving the virtual clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun legend(stats: StatsActivity): List<String> {
        // Takes the first StatsFragment that is resumed, so a StatsFragment that exists but is not
        // resumed is skipped.
        val recycler = stats.supportFragmentManager.fragments.first { it.isResumed && it is app.stats.legend.StatsFragment }.requireView()
                .findViewById<RecyclerView>(R.id.recycler_legend)
        recycler.measure(1000, 1000); recycler.layout(0, 0, 1000, 1000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.text_view_label).text.toString() + " " +
                    it.findViewById<TextView>(R.id.text_view_details).text
        }
    }

    @Test
    fun pieSharesFollowTheWeeklyMinutesAndTagsGroupThem() {
        fillTimetable()
        val stats = openStats()
        // Weekly minutes across both weeks: Art 90 + 60 = 150, Maths 60 × 2 = 120, Physics 30. Out
        // of 300, that gives 50%, 40% and 10%.
        assertEquals(listOf("Art (50.0%) 2:30 in total", "Maths (40.0%) 2:00 in total", "Physics (10.0%) 0:30 in total"),
                legend(stats))
        val pie = stats.findViewById<PieChart>(R.id.pie_chart)
        assertEquals(listOf(150f, 120f, 30f), pie.data!!.dataSets[0].entries.map { it.y })

        // Highlights x = 1 in data set 0, which is the Maths slice.
        pie.highlightValue(1f, 0)
        idle()
        val recycler = stats.findViewById<RecyclerView>(R.id.recycler_legend)
        recycler.measure(1000, 1000); recycler.layout(0, 0, 1000, 1000)
        val margins = (0 until 3).map {
            (recycler.getChildAt(it).findViewById<android.view.View>(R.id.image_view_for_color).layoutParams as ViewGroup.MarginLayoutParams).marginStart
        }
        // Only the highlighted legend row gets the small start margin.
        assertEquals(listOf(0, stats.resources.getDimensionPixelSize(R.dimen.small_margin), 0), margins)

        stats.findViewById<android.view.View>(R.id.chip_choice_tags).performClick()
        idle()
        // Grouped by tag, Science is Maths 120 + Physics 30 = 150 and Arts is Art 150, so each
        // gets half.
        assertEquals(listOf("Science (50.0%) 2:30 in total", "Arts (50.0%) 2:30 in total"), legend(stats))
    }

    @Test
    fun barsStackEachDayAndATappedBarShowsThatDaysLegend() {
        fillTimetable()
        val stats = openStats()
        // Page 1 of the pager holds the bar chart.
        stats.findViewById<ViewPager>(R.id.pager).currentItem = 1
        idle()
        // Worked minutes: Monday is Maths 60 + Physics 30 + week B's Art 60 = 150, so its bar is
        // 1. Tuesday is Art 90, so 90 / 150 = 0.6. Wednesday is Maths 60, so 60 / 150 = 0.4.
        val bars = stats.findViewById<BarChart>(R.id.bar_chart)
        // Sunday first (en_US); heights relative to Monday's 150 minutes
        assertEquals(listOf(0f, 1f, 0.6f, 0.4f, 0f, 0f, 0f), bars.data!!.dataSets.map { it.entries.single().y })
        // x = 2 in data set 2 is Tuesday's bar, counting Sunday as index 0.
        bars.highlightValue(2f, 2)
        idle()
        assertEquals(listOf("Art (100.0%) 1:30 on Tuesday"), legend(stats))
    }

    private fun dialog(stats: StatsActivity, tag: String): android.app.Dialog {
        // Idling first lets the click's fragment transaction commit, so the tag lookup finds the
        // dialog.
        idle()
        return (stats.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    private fun checkBoxes(dialog: android.app.Dialog): List<CheckBox> {
        val recycler = dialog.findViewById<RecyclerView>(R.id.recycler)
        recycler.measure(1000, 1000); recycler.layout(0, 0, 1000, 1000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as CheckBox }
    }

    @Test
    fun daysWeeksAndLabelFiltersChangeTheFigures() {
        fillTimetable()
        val stats = openStats()
        stats.findViewById<android.view.View>(R.id.button_days_of_week).performClick()
        val days = dialog(stats, "FragmentDayPicker") as AlertDialog
        days.findViewById<android.view.View>(R.id.button_all).performClick()
        // After the all button, Monday and Tuesday are expected to be the only days counted.
        checkBoxes(days).filter { it.text == "Monday" || it.text == "Tuesday" }.forEach { it.performClick() }
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Monday and Tuesday give Art 60 + 90 = 150, Maths 60 and Physics 30, a total of 240,
        // hence 62.5%, 25% and 12.5%.
        assertEquals(listOf("Art (62.5%) 2:30 in total", "Maths (25.0%) 1:00 in total", "Physics (12.5%) 0:30 in total"),
                legend(stats))

        stats.findViewById<android.view.View>(R.id.button_week).performClick()
        val weeks = dialog(stats, "FragmentWeekPicker") as AlertDialog
        // Tapping B drops week B, and with it Monday's 60 minutes of Art.
        checkBoxes(weeks).first { it.text == "B" }.performClick()
        weeks.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Art 90, Maths 60 and Physics 30 out of 180 give 50%, 33.3% and 16.7%.
        assertEquals(listOf("Art (50.0%) 1:30 in total", "Maths (33.3%) 1:00 in total", "Physics (16.7%) 0:30 in total"),
                legend(stats))

        stats.findViewById<android.view.View>(R.id.button_filter).performClick()
        val labels = dialog(stats, "FragmentElementPicker") as AlertDialog
        // Labels are listed alphabetically, and each appears once even though Art is in both
        // weeks.
        assertEquals(listOf("Art", "Maths", "Physics"), (0 until labels.listView.adapter.count).map { labels.listView.adapter.getItem(it) })
        // Tapping Art leaves Maths 60 and Physics 30 out of 90, and the filter button then counts
        // one filtered label.
        labels.listView.performItemClick(labels.listView.adapter.getView(0, null, labels.listView), 0, 0)
        labels.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Maths (66.7%) 1:00 in total", "Physics (33.3%) 0:30 in total"), legend(stats))
        assertEquals("1 filtered", stats.findViewById<TextView>(R.id.button_filter).text.toString())
    }
}
