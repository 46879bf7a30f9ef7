/*
 * Passes each observed value to the fragment as DayStats; a value of any other type fails the
 * cast.
 */
package app.stats.legend

import androidx.lifecycle.Observer
import app.stats.StatsData

class LegendObserver<T>(private val fragment: StatsFragment) : Observer<Any> {

    override fun onChanged(o: Any?) {
        val stats = o as StatsData.DayStats
        fragment.showStats(stats)
    }
}
