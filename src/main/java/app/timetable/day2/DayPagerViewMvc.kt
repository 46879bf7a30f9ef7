/*
 * Reuses the DayViewMvc pager view but swaps in the day2 DayPagerAdapter, built from the
 * activity's fragment manager before setupPager runs.
 */
package app.timetable.day2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import app.timetable.day.DayViewMvc

class DayPagerViewMvc(layoutInflater: LayoutInflater, parent: ViewGroup?) : DayViewMvc(layoutInflater, parent)  {

    lateinit var pagerAdapter: DayPagerAdapter

    init {
        // The cast assumes the inflater's context is a FragmentActivity; any other context throws
        // ClassCastException.
        pagerAdapter = DayPagerAdapter(
            (layoutInflater.context as FragmentActivity).supportFragmentManager,
            this
        )
        setupPager()
    }

    /**
     * pagerAdapter is lateinit, so asking for it before this class's init block has assigned it
     * throws.
     */
    override fun createAdapter(): FragmentStatePagerAdapter = pagerAdapter

    override fun refreshOnResume(context: Context) {
    }
}
