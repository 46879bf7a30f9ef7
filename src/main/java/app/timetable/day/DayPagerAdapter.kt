/*
 * Seven-page fragment adapter for the days of the week. Page titles format the display day's name.
 * Each time a page becomes primary, the adapter tells the controller whether that day's next
 * occurrence falls in a later calendar week.
 */
package app.timetable.day

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.data.join.dayNameFormat
import app.data.join.getDisplayDayNumber
import java.util.Calendar

abstract class DayPagerAdapter(
        fm: FragmentManager,
        private var controller: Controller
) : FragmentStatePagerAdapter(fm, 1) { // behavior 1: only the current fragment is resumed

    private val calendar = Calendar.getInstance()

    override fun getCount(): Int = 7

    override fun getPageTitle(position: Int): CharSequence? {
        // Only the weekday of the shared calendar changes, so every title formats a day from the
        // week in which the calendar was created.
        calendar[Calendar.DAY_OF_WEEK] = position.getDisplayDayNumber()
        return dayNameFormat.format(calendar.time)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        val displayDay: Int = position.getDisplayDayNumber()
        val calendar: Calendar = Calendar.getInstance()
        val currentWeek = calendar[Calendar.WEEK_OF_YEAR]

        while (calendar[Calendar.DAY_OF_WEEK] != displayDay){
            calendar.add(Calendar.DAY_OF_WEEK, 1)
        }

        // Example: on a Friday in a Monday-first week, the Monday page advances three days, lands
        // in the next week, and so shows the indicator.
        controller.onNextWeekVisibilityChanged(calendar[Calendar.WEEK_OF_YEAR] != currentWeek)
    }

    interface Controller {

        fun onNextWeekVisibilityChanged(visible: Boolean)

    }

}
