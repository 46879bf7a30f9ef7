/*
 * Inflates the day-timetable layout and drives its ViewPager, turning page changes into day
 * numbers that go to each DaySelectionListener. Subclasses supply the adapter through
 * createAdapter and must call setupPager, which attaches the adapter, links the tab bar and
 * selects today's page. As a DayPagerAdapter.Controller, it also shows or hides the next-week
 * indicator.
 */
package app.timetable.day

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.join.getDisplayDayNumber
import app.timetable.main.MainViewMvc
import app.ui.base.ListenerBaseView
import com.melrotor.timetable.R
import com.google.android.material.tabs.TabLayout
import java.util.Calendar

abstract class DayViewMvc(
        protected val layoutInflater: LayoutInflater,
        protected val container: ViewGroup?
) : ListenerBaseView<DayViewMvc.DaySelectionListener>(), MainViewMvc, DayPagerAdapter.Controller {

    protected val pager: ViewPager

    override val snackBarContainer: View
        get() = pager

    // Constructor
    init {
        val rootView = layoutInflater.inflate(R.layout.layout_activity_timetable_render_day, container, false)
        setRootView(rootView)
        pager = rootView.findViewById(R.id.pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Fires repeatedly while the user drags, with position being the leftmost visible
                // page, so listeners may see the neighbouring day before the drag settles.
                dispatchDaySelected(position.getDisplayDayNumber())
            }

            override fun onPageScrollStateChanged(position: Int) { }

            override fun onPageSelected(position: Int) {
                dispatchDaySelected(position.getDisplayDayNumber())
            }

        })
    }

    // functions
    override fun onNextWeekVisibilityChanged(visible: Boolean) {
        // GONE also removes the indicator's space from the layout.
        getRootView().findViewById<TextView>(R.id.text_view_next_week_indicator).visibility = if(visible) View.VISIBLE else View.GONE
    }

    protected fun dispatchDaySelected(day: Int) {
        for (l in listeners) {
            l.onDaySelected(day)
        }
    }

    protected abstract fun createAdapter(): FragmentStatePagerAdapter

    protected fun setupPager() {
        val view: View = getRootView()
        view.findViewById<ViewPager>(R.id.pager).adapter = createAdapter()
        view.findViewById<TabLayout>(R.id.tab).setupWithViewPager(view.findViewById(R.id.pager))
        val date = Calendar.getInstance()
        val currentDay = date.get(Calendar.DAY_OF_WEEK)
        // Adding 7 before the modulo keeps the result in 0..6; for example, Sunday (1) with a
        // Monday start (2) gives 6.
        var diff = (currentDay - date.firstDayOfWeek + 7) % 7 // mod underflow
        pager.currentItem = diff
    }

    // Interfaces
    interface DaySelectionListener{

        fun onDaySelected(day: Int)

    }

}
