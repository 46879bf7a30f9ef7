/*
 * Shows one week page of the timetable pager. On view creation it binds to the activity's shared
 * WeekViewModel and registers for data events. It draws the week at once if data is already
 * loaded, otherwise when onDataLoaded arrives. The page's week is the "arg_week_id" argument set
 * by WeekPagerAdapter. Only the selected page writes its scroll offset to scrollY, while every
 * page observes scrollY to scroll its own view. Taps on cells and elements go to the host
 * activity, as TimetableLauncher, to open add or edit screens.
 */
package app.timetable.week

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableLauncher
import app.board.drag.ElementViewMvc
import app.timetable.view.CalendarUtils
import app.util.IntegerListHolder
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar

class WeekFragment : Fragment(), WeekViewMvc.WeekViewController, MainViewModel.ButtonClickListener {

    var viewMvc: WeekViewMvc? = null
    var viewModel: WeekViewModel? = null
    var controller: TimetableLauncher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host activity must implement TimetableLauncher, otherwise view creation fails with a
        // RuntimeException.
        controller = if (activity is TimetableLauncher) {
            activity as TimetableLauncher? ?: throw RuntimeException(
                "FragmentDayRenderer instancied outside of a FragmentTimetableRendererController"
            )
        } else {
            throw RuntimeException(
                "FragmentDayRenderer instancied outside of a FragmentTimetableRendererController"
            )
        }
        // The view model is scoped to the activity, so all week pages and WeekRenderView share one
        // instance and one scrollY.
        this.viewModel = activity?.let { ViewModelProviders.of(it).get(WeekViewModel::class.java) }
        // Matched by removeListener in onDestroyView, so a destroyed view is not redrawn.
        viewModel?.addListener(this)
        this.viewMvc =
            WeekViewMvc(
                this,
                layoutInflater,
                null,
                ViewHolderFactory(layoutInflater)
            )
        // The page draws at once only when data is loaded; otherwise drawing waits for
        // onDataLoaded.
        if (viewModel != null && viewModel!!.isLoaded) {
            updateCurrentWeek()
        }
        // Observing with viewLifecycleOwner stops scroll updates once this page's view is
        // destroyed.
        viewModel?.scrollY?.observe(viewLifecycleOwner, Observer<Int> { scrollY ->
            viewMvc?.scrollToHour(scrollY)
        })
        return viewMvc?.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.removeListener(this)
    }

    override fun onDataLoaded() {
        // Drawing touches views, so it is posted to the UI thread in case the callback comes from
        // elsewhere.
        activity?.runOnUiThread(Runnable { updateCurrentWeek() })
    }

    private fun updateCurrentWeek() {
        if (viewModel == null) {
            return
        }
        // Falls back to -1 when no arguments are set, and weekById decides what that returns.
        val currentWeekPos: Int = arguments?.getInt("arg_week_id") ?: -1
        val currentWeek = viewModel!!.weekById(currentWeekPos)
        if (currentWeek != null) {
            val weekPosition = viewModel!!.weeks.indexOf(currentWeek)
            val week = viewModel!!.weeks.get(weekPosition)
            val calendar = Calendar.getInstance()
            // After the reset the day is set to firstDayOfWeek and moved back one day, so the key
            // is the day before the week start; with Monday first (MONDAY = 2) the key is SUNDAY =
            // 1.
            CalendarUtils.resetToStartOfWeek(calendar)
            // last day of the previous week
            calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
            calendar.add(Calendar.DAY_OF_WEEK, -1)
            val dayActivity = week.activitiesByDay[calendar[Calendar.DAY_OF_WEEK]]
            // Copies that day's list, so the posted layout task keeps its own list.
            val dayActivities = ArrayList(dayActivity)
            val viewMvc = viewMvc ?: return
            viewMvc.rootView
                .findViewById<FrameLayout>(R.id.container)
                .setBackgroundColor(
                    if (currentWeek.colorIndex == -1) 0 else {
                        val i = IntegerListHolder.integerList!![currentWeek.colorIndex]
                        i and 0x77ffffff
                    }
                )
            val nestedScrollView = viewMvc.rootView
                .findViewById<NestedScrollView>(R.id.scrollview)
            // Posting to the scroll view runs the layout later on the UI thread, after the
            // background change.
            nestedScrollView.post(WeekLayoutTask(viewMvc, dayActivities, currentWeek))
        }
    }

    /**
     * Turns a tapped cell into a date: starts at the page's firstDayOfWeek, then sets the tapped
     * weekday and passes the hour on.
     */
    override fun onNewActivityRequested(hour: Int, dayOfWeek: Int) {
        if (viewModel != null) {
            val currentWeekPos = arguments?.getInt("arg_week_id") ?: -1
            val week = viewModel!!.weekById(currentWeekPos)
            if (week != null) {
                val calendar = Calendar.getInstance()
                calendar.time = week.firstDayOfWeek.time
                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
                controller?.showAddElementScreen(calendar, hour)
            }
        }
    }

    /**
     * The element's time is copied into a new Calendar; no edit screen opens when the element has
     * no cycle.
     */
    override fun onElementSelected(viewMvcFullTimetableElement: ElementViewMvc) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = viewMvcFullTimetableElement.calendar.timeInMillis
        viewMvcFullTimetableElement.cycle?.let {
            controller?.showEditElementScreen(
                calendar,
                it
            )
        }
    }

    override fun onScrolled(scrollY: Int) {
        if (viewModel != null) {
            val weekId = arguments?.getInt("arg_week_id") ?: -1
            // Only the selected page publishes, so pages that follow scrollY do not feed their own
            // offsets back.
            if (weekId == viewModel!!.selectedWeek) {
                viewModel!!.scrollY.setValue(scrollY)
            }
        }
    }

    /**
     * Returns the shared scrollY value, or 0 when there is no view model or no value yet.
     */
    override fun currentHour(): Int {
        var toReturn = 0
        if (viewModel != null) {
            val scrollOffset = viewModel!!.scrollY.value
            if (scrollOffset != null) toReturn = scrollOffset
        }
        return toReturn
    }

    override fun onButtonClicked() {}

    companion object {
        private const val NO_POSITION = 0
    }
}
