/*
 * Builds each page of the day pager as a DaySimpleFragment whose weekday comes from the page
 * position.
 */
package app.timetable.day2

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.join.getDisplayDayNumber

class DayPagerAdapter(fm: FragmentManager, controller: app.timetable.day.DayPagerAdapter.Controller) : app.timetable.day.DayPagerAdapter(fm, controller) {

    override fun getItem(position: Int): Fragment {
        val weekDay = position.getDisplayDayNumber()
        return DaySimpleFragment().apply {
            arguments = Bundle().apply {
                // The position is converted by getDisplayDayNumber first, so the bundle holds that
                // day number rather than the raw page index.
                putInt("arg_day_of_week", weekDay)
            }
        }
    }
}
