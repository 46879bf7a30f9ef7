/*
 * Week pager view that builds a DayFragmentAdapter from the hosting activity's fragment manager
 * and wires it in through setupPager. On resume it jumps to today's page, reports that day to
 * listeners, and sets the shared DayViewModel scroll position so that the current time sits in the
 * middle of the pager.
 */
package app.board.drag

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.data.join.getDisplayDayNumber
import app.timetable.day.DayViewMvc
import com.melrotor.timetable.R
import java.util.Calendar

class WeekViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
) : DayViewMvc(layoutInflater, container) {

    var adapter: DayFragmentAdapter

    // Constructor
    init {
        // The inflater's context must be a FragmentActivity, or this cast throws.
        adapter = DayFragmentAdapter((layoutInflater.context as FragmentActivity).supportFragmentManager, this)
        setupPager()
    }

    override fun createAdapter(): FragmentStatePagerAdapter = adapter

    override fun refreshOnResume(context: Context) {
        val calendar = Calendar.getInstance()
        val currentDay = calendar[Calendar.DAY_OF_WEEK]
        // Gives today's offset from the start of the week; with Monday first (2) and today Sunday
        // (1), the result is (7 - 2 + 1) % 7 = 6.
        val position = (7 - calendar.firstDayOfWeek + currentDay) % 7 // mod underflow
        pager.currentItem = position
        dispatchDaySelected(position.getDisplayDayNumber())

        // center the current time vertically in the pager
        val hourHeight = context.resources.getDimensionPixelSize(R.dimen.hour_height).toFloat()
        val hour = calendar[Calendar.HOUR_OF_DAY].toFloat()
        val offset = (calendar[Calendar.MINUTE] / 60.0f + hour) * hourHeight
        val dayPager: ViewPager = getRootView().findViewById(R.id.pager)
        val scrollY = (offset - dayPager.measuredHeight / 2.0f).toInt()
        ViewModelProviders.of(context as FragmentActivity).get(DayViewModel::class.java).scrollPosition.setValue(scrollY)
    }

}
