/*
 * Creates a new DayFragment for each pager position and passes that position's display day number
 * under the arg_day_of_week key in its arguments.
 */
package app.board.drag

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.join.getDisplayDayNumber
import app.timetable.day.DayPagerAdapter

class DayFragmentAdapter(
        fm: FragmentManager,
        controller: DayPagerAdapter.Controller
) : DayPagerAdapter(fm, controller) {

    override fun getItem(position: Int): Fragment {
        val dayOfWeek: Int = position.getDisplayDayNumber()

        val args = Bundle()
        args.putInt("arg_day_of_week", dayOfWeek)
        return DayFragment()
                .apply { arguments = args }
    }

}
