/*
 * Supplies one WeekFragment per entry in weeks, with titles taken from each week's label. Only the
 * current page's fragment is resumed.
 */
package app.timetable.week

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.data.join.Week

class WeekPagerAdapter (fragmentManager: FragmentManager):
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val weeks: ArrayList<Week> = ArrayList()

    override fun getCount(): Int {
        return weeks.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return weeks[position].label
    }

    override fun getItem(position: Int): Fragment {
        val fragment = WeekFragment()
        val args = Bundle()
        // WeekFragment reads this back and looks up its week with weekById(position), so the id is
        // the list position.
        args.putInt("arg_week_id", position)
        fragment.arguments = args
        return fragment
    }

}
