/*
 * Supplies the two pages of the add-activity pager. Page 0 is a WeekRefreshFragment given
 * calendar's day of week and startHour, and page 1 is a WeekCycleFragment given calendar's time in
 * milliseconds and startHour. The adapter records the primary page in currentFragment, which
 * AddActivityScreen reads to route its fab click. When the cycle page becomes primary while its
 * cycle holds exactly one activity, a DelayedRefreshTask is posted to that page's root view.
 */
package app.timetable.add

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.cycle.activity.list.DelayedRefreshTask
import app.week.cycle.WeekCycleFragment
import app.week.refresh.WeekRefreshFragment
import java.util.Calendar
import androidx.fragment.app.FragmentStatePagerAdapter

class ActivityPagerAdapter(
    fm: FragmentManager,
    private val activityTitle: String,
    private val cycleTitle: String,
    private var calendar: Calendar,
    private var startHour: Int
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> activityTitle
            else -> cycleTitle
        }
    }

    /**
     * Assigned only in setPrimaryItem, so it stays null until the pager first reports a primary
     * page.
     */
    var currentFragment: Fragment? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // The pager calls setPrimaryItem repeatedly for the same page, so this check keeps the
        // refresh task to one post each time the primary page changes to the cycle page.
        if (currentFragment != obj) {
            currentFragment = obj as Fragment
            // Posts a task to the cycle page's root view when its cycle holds exactly one activity
            val fragment = obj
            if (fragment is WeekCycleFragment) {
                val it = fragment
                fragment.cycleScheduleEditor?.let { editor ->
                    editor.cycleActivities?.let { act ->
                        if (act.size == 1) {
                            it.viewMvc?.let { v -> v.rootView.post(DelayedRefreshTask(v)) }
                        }
                    }
                }
            }
        }
        // super.setPrimaryItem runs on every call, whether or not the page changed.
        super.setPrimaryItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {

        return when (position) {
            0 -> {
                // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); for a Monday
                // the page receives 2.
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                WeekRefreshFragment().apply {
                    arguments = (Bundle().apply {
                        putInt("arg_day_of_week", dayOfWeek)
                        putInt("arg_hour_of_day", startHour)
                    })
                }
            }
            1 -> {
                WeekCycleFragment().apply {
                    arguments = (Bundle().apply {
                        putLong("arg_timestamp", calendar.timeInMillis)
                        putInt("arg_start_hour", startHour)
                    })
                }
            }
            else -> Fragment()
        }
    }

    override fun getCount(): Int {
        // The count is fixed at 2, so getItem only receives positions 0 and 1, and getPageTitle's
        // else branch serves position 1.
        return 2
    }
}
