/*
 * Ends the loading state set by WeekListView.showLoading: it hides the progress circle, shows the
 * content frame and has the adapter rebind every row from the current weeks.
 */
package app.week.list

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melrotor.timetable.R

class ShowContentRunnable(private val view: WeekListView) : Runnable {
    override fun run() {
        val progressCircular = view.rootView.findViewById<ProgressBar>(R.id.progress_circular)
        progressCircular.visibility = View.GONE
        val content = view.rootView.findViewById<FrameLayout>(R.id.content)
        content.visibility = View.VISIBLE
        view.adapter.notifyDataSetChanged()
    }
}
