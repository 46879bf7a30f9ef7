/*
 * Builds the homework list screen from its layout, with a day-grouped RecyclerView, a toolbar and
 * a floating action button. User events climb from HomeworkAdapter through DayAdapter to this
 * view, which passes each one to every registered HomeworkListView.Listener. The toolbar helpers
 * and the fab report to the same listeners. Data enters through showHomeworkByDate, which loads
 * the day adapter and sorts its dates.
 */
package app.homework.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.feedback.FeedbackSnackbar
import app.data.preference.Homework
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import kotlinx.android.synthetic.main.layout_homework_list.view.*
import java.util.Date

class HomeworkListViewImpl(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    viewMvcFactory: ViewHolderFactory
) : ListenerBaseView<HomeworkListView.Listener>(), HomeworkListView, DayAdapter.Listener {

    var dayAdapter: DayAdapter

    init {
        rootView = layoutInflater.inflate(R.layout.layout_homework_list, parent, false)

        dayAdapter = DayAdapter()
        dayAdapter.listeners.add(this)

        rootView.recycler.adapter = dayAdapter

        // The factory wraps the layout's toolbar container. Its root is then added into that same
        // container, with the settings button made visible.
        val toolbarView =
            viewMvcFactory.createToolbarHolder(rootView.toolbar)
        toolbarView.setTitle(getString(R.string.homework))
        toolbarView.setNavigateUpListener(ToolbarListener(this))
        toolbarView.settingsListener = ToolbarSettingsListener(this)
        toolbarView.rootView.findViewById<AppCompatImageView>(R.id.btn_settings).visibility = View.VISIBLE
        rootView.toolbar.addView(toolbarView.rootView)

        rootView.fab.setDebouncedClickListener {
            for (listener in listeners) listener.onFabClicked()
        }
    }

    /**
     * The map and the date list are replaced together before the single full refresh, which keeps
     * the adapter's count and its row lookup in step.
     */
    override fun showHomeworkByDate(homework: HashMap<Date, ArrayList<Homework>>) {
        dayAdapter.apply {
            homeworkByDate.clear()
            homeworkByDate.putAll(homework)
            // Dates sort ascending, so keys for tomorrow and yesterday give [yesterday, tomorrow],
            // and row 0 then shows yesterday in red. With zero or one key there is nothing to
            // sort.
            sortedDates = ArrayList(homework.keys).also { if (it.size > 1) it.sortWith(DateComparator()) }
        }
        dayAdapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        rootView.progress_circular.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        rootView.progress_circular.visibility = View.GONE
    }

    override fun onHomeworkClicked(homework: Homework) {
        for (listener in listeners) listener.onHomeworkClicked(homework)
    }

    override fun onHomeworkDoneToggled(homework: Homework) {
        for (listener in listeners) listener.onHomeworkDoneToggled(homework)
    }

    override fun showAllDoneBlock() {
        rootView.block_all_done.visibility = View.VISIBLE
    }

    override fun showList() {
        rootView.recycler.visibility = View.VISIBLE
    }

    override fun animateContent() {
        FeedbackSnackbar.show(rootView.content)
    }

    override fun hideList() {
        rootView.recycler.visibility = View.GONE
    }

    override fun hideAllDoneBlock() {
        rootView.block_all_done.visibility = View.GONE
    }

}
