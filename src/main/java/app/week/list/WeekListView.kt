/*
 * Builds the weeks screen, with a toolbar, a week list, an add button and an automatic rotation
 * checkbox, and forwards each user action to its registered listeners. It is also its own
 * adapter's controller, so drags, deletes and edits from the rows come back through moveWeek,
 * deleteWeek and editWeek. The screen starts in a loading state, weeks is set from outside, and
 * ShowContentRunnable reveals the list.
 */
package app.week.list

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.ui.base.ToolbarView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.google.android.material.floatingactionbutton.FloatingActionButton

class WeekListView(
    viewMvcFactory: ViewHolderFactory,
    layoutInflater: LayoutInflater,
    parent: ViewGroup?
) : ListenerBaseView<WeekListView.Listener>(), WeekListAdapter.Controller {

    val adapter = WeekListAdapter(this)

    /**
     * Stays null until weeks are supplied; until then getWeeks returns a fresh empty list, so the
     * adapter shows zero rows.
     */
    @JvmField
    var weeks: ArrayList<Week>? = null

    override fun getWeeks(): ArrayList<Week> {
        return weeks ?: ArrayList()
    }

    fun showLoading() {
        rootView.findViewById<FrameLayout>(R.id.content).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
    }

    interface Listener {
        fun onFabClick()
        fun onBackClick()
        fun onWeekMoved(from: Int, to: Int)
        fun onDeleteRequested(week: Int)
        fun onEditRequested(week: Week)
    }

    /**
     * The adapter calls this during a drag, with positions already read from the holders.
     */
    override fun moveWeek(from: Int, to: Int) {
        for (listener in listeners) {
            listener.onWeekMoved(from, to)
        }
    }

    /**
     * Asks for confirmation before any listener hears of the delete, and the position is captured
     * when the dialog is built. Dismissal, after either button or a cancel, rebinds every row from
     * getWeeks, which also redraws a row that was swiped away.
     */
    override fun deleteWeek(position: Int) {
        AlertDialog.Builder(rootView.context).apply {
            setTitle(getString(R.string.delete_week))
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(R.string.delete) {
                _: DialogInterface, _: Int -> for (listener in listeners) {
                listener.onDeleteRequested(position)
            }
            }
            setOnDismissListener {
                adapter.notifyDataSetChanged()
            }
        }.show()
    }

    override fun editWeek(week: Week) {
        for (listener in listeners) {
            listener.onEditRequested(week)
        }
    }

    init {
        setRootView(layoutInflater.inflate(R.layout.layout_week_list, null, false))
        rootView.findViewById<RecyclerView>(R.id.recycler).apply {
            adapter = this@WeekListView.adapter
        }
        // The content stays hidden behind the progress circle until ShowContentRunnable runs.
        showLoading()
        rootView.findViewById<Toolbar>(R.id.toolbar).apply {
            val toolbarView = viewMvcFactory.createToolbarHolder(this)
            toolbarView.setTitle(getString(R.string.weeks))
            // Behaves the same as ToolbarBackListener: every listener gets onBackClick.
            toolbarView.setNavigateUpListener(object : ToolbarView.NavigateUpListener {
                override fun onNavigateUp() {
                    for (listener in listeners) {
                        listener.onBackClick()
                    }
                }
            })
            addView(toolbarView.rootView)
        }
        rootView.findViewById<FloatingActionButton>(R.id.fab).let {
            it.setDebouncedClickListener {
                for (listener in listeners) {
                    listener.onFabClick()
                }
            }
        }
        rootView.findViewById<CheckBox>(R.id.checkbox_automatic_week_rotation).run {
            // The saved state is set before the listener is attached, so filling in the box
            // neither rewrites the preference nor sends the broadcast.
            isChecked = TimetableApplication.isAutomaticWeekRotationEnabled(context)
            // Writes the same preference key as AutomaticRotationListener, then broadcasts that
            // the weeks have changed.
            setOnCheckedChangeListener { _, isChecked ->
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("is_automatic_week_rotation_enabled", isChecked)
                    .apply()
                // The open timetable reloads its rotated weeks on resume, as after a week edit.
                context.sendBroadcast(Intent("com.example.timetable.screens.week.intent_filter_weeks_have_been_changed"))
            }
        }

    }

}
