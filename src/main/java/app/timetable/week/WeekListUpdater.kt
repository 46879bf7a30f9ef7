/*
 * Replaces the pager adapter's week list with a new list and refreshes the pager. It then hides
 * the progress spinner and shows the pager, undoing WeekRenderView.showProgress.
 */
package app.timetable.week

import android.view.View
import androidx.viewpager.widget.ViewPager
import android.widget.ProgressBar
import app.data.join.Week
import com.melrotor.timetable.R

internal class WeekListUpdater (
    private val renderView: WeekRenderView,
    private val weeks: ArrayList<Week>
): Runnable {

    override fun run() {
        val adapter: WeekPagerAdapter = renderView.weekAdapter
        // Clearing, refilling and notifying happen under the adapter's lock, as one step for any
        // code that locks on it.
        synchronized(adapter) {
            adapter.weeks.clear()
            adapter.weeks.addAll(weeks)
            adapter.notifyDataSetChanged()
        }
        // Moves the pager back to the last page when the list shrank; for example, page 5 with 3
        // weeks becomes page 2.
        if (renderView.rootView.findViewById<ViewPager>(R.id.pager)
                .currentItem >= weeks.size) {
            renderView.rootView
                .findViewById<ViewPager>(R.id.pager)
                .setCurrentItem(weeks.size - 1)
        }
        renderView.weekAdapter.notifyDataSetChanged()
        renderView.rootView.findViewById<ViewPager>(R.id.pager).visibility = View.VISIBLE
        renderView.rootView.findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE
    }

}
