/*
 * Shows one day's timetable entries in a RecyclerView, with a progress spinner shown until data
 * arrives. Clicks from the DayTimetableAdapter come back to this view as ElementProviderCallback
 * and are passed to the DaySimpleListener. When showEvents receives a Week, it tints the list with
 * the week's color, takes the entries stored for dayIndex, refills the adapter, and swaps the
 * spinner for the list.
 */
package app.timetable.day2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.element.TimetableElement
import app.timetable.day.AbstractTimetableView
import app.timetable.main.ElementProviderCallback
import app.timetable.main.TimetableElementProvider
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R

class DaySimpleViewMvc(
    val controller: DaySimpleListener,
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    viewMvcFactory: ViewHolderFactory,
    private val dayIndex: Int
) : AbstractTimetableView(), ElementProviderCallback {

    private val adapter: DayTimetableAdapter

    interface DaySimpleListener {
        fun onTimetableElementClicked(element: TimetableElementProvider)
    }

    init {
        // Inflated with attachToRoot false, so rootView is not added to parent here.
        rootView = layoutInflater.inflate(R.layout.layout_day_simple_view, parent, false).apply {
            val content = findViewById<RecyclerView>(R.id.content)
            adapter = DayTimetableAdapter(this@DaySimpleViewMvc, viewMvcFactory)
            content.adapter = adapter
        }
    }

    /**
     * Adapter row clicks arrive here and are forwarded unchanged to the controller.
     */
    override fun onProviderReady(buttonTimetableElement: TimetableElementProvider) {
        controller.onTimetableElementClicked(buttonTimetableElement)
    }

    override val loadingView: View? get() = rootView.findViewById<ProgressBar>(R.id.progress_circular)

    override val contentView: View? get() = rootView.findViewById<RecyclerView>(R.id.content)

    override fun showEvents(activities: ArrayList<TimetableElement>?, week: Week?) {
        synchronized(this) {
            // The UI work is posted to the view's thread; the outer lock is held only while
            // posting, not while the block runs.
            rootView.post {
                // A null week still hides the spinner and shows the list, leaving the adapter's
                // old elements in place.
                week?.let {
                    rootView.findViewById<RecyclerView>(R.id.content).setBackgroundColor(it.getColor())
                }
                rootView.findViewById<ProgressBar>(R.id.progress_circular)?.visibility = View.GONE
                // Only the elements of this view's day are shown.
                week?.let {
                    // If activitiesByDay or its entry for dayIndex is null, the adapter keeps its
                    // previous contents.
                    it.activitiesByDay?.get(dayIndex)?.let {
                        adapter.run {
                            // The adapter is locked only while its list is swapped;
                            // notifyDataSetChanged runs after the lock is released.
                            synchronized(this) {
                                elements.clear()
                                elements.addAll(it)
                            }
                            notifyDataSetChanged()
                        }
                    }
                }

                contentView?.visibility = View.VISIBLE
            }
        }
    }
}
