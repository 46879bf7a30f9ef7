/*
 * Supplies the two stats pages to a view pager, building a new fragment on request. Page 0 is the
 * pie chart under the global title, and any other position is the stacked bar chart under the days
 * title. The resume-only-current behavior keeps just the visible page resumed.
 */
package app.stats

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.stats.chart.StatsStackedBarFragment
import app.stats.legend2.PieStatsFragment

/**
 * Allows to switch between several fragments
 */
class StatsPagerAdapter(fm: FragmentManager,
                        private val titleGlobalStats: String,
                        private val titleDaysStats: String) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) titleGlobalStats
        else titleDaysStats
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) PieStatsFragment()
        else StatsStackedBarFragment()
    }

    override fun getCount(): Int {
        return 2
    }
}
