/*
 * Base for stats pages that observe the activity-scoped StatsData and render each posted DayStats
 * through showStats.
 */
package app.stats.legend

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.stats.StatsData

/**
 * A stats page: shows the activity's StatsData each time it is recomputed.
 */
abstract class StatsFragment : Fragment() {

    abstract fun showStats(stats: StatsData.DayStats)

    fun getStatsData(): StatsData = ViewModelProviders.of(requireActivity()).get(StatsData::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so observation stops when the view is destroyed and starts
        // again with a new one.
        getStatsData().stats.observe(viewLifecycleOwner, LegendObserver<Any>(this))
    }
}
