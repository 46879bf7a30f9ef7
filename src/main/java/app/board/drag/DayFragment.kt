/*
 * Shows one weekday's timetable inside the week pager and keeps its vertical scroll in step with
 * the other day pages. onCreateView builds a DayFullViewMvc, hands it to the base class as
 * timetableView, and binds to an activity-scoped DayViewModel whose scrollPosition LiveData every
 * page observes. Only the page whose day matches the view model's dayOfWeek writes scroll changes
 * back, and the other pages follow it. onDestroyView detaches scroll callbacks and returns the
 * hour block view to HourBlockPool.
 */
package app.board.drag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import app.timetable.day.DayBaseFragment
import app.timetable.hourblock.HourBlockPool
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableElementProvider
import androidx.lifecycle.ViewModelProviders
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar

class DayFragment : DayBaseFragment(), DayFullViewMvc.Controller, MainViewModel.ButtonClickListener {

    var viewModel: DayViewModel? = null
    var viewMvc: DayFragmentView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val viewFactory = ViewHolderFactory(layoutInflater)
        val viewMvc = DayFullViewMvc(this, viewFactory.layoutInflater, null, viewFactory, dayOfWeek)
        timetableView = viewMvc
        this.viewMvc = viewMvc
        // for drag and drop
        viewModel = activity?.let {
            // The same instance is also stored in dayViewModel. Both stay null when activity is
            // null.
            ViewModelProviders.of(it).get(DayViewModel::class.java).also { vm -> dayViewModel = vm }
        }
        viewModel?.setClickListener(this)

        // Every day page observes this same LiveData, so a scroll value written by the selected
        // page scrolls the other pages to the same position.
        viewModel?.scrollPosition?.observe(viewLifecycleOwner, androidx.lifecycle.Observer{
            this.viewMvc?.scrollToHour(it)
        })

        return this.viewMvc?.getRootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Swapping in a no-op listener stops scroll events during teardown from reaching the
        // previous callback.
        view!!.findViewById<NestedScrollView>(R.id.scrollview).setOnScrollChangeListener(NoOpScrollListener)

        viewMvc?.getHourBlockView()?.apply {
            // move already loaded views to the cache
            (getRootView().parent as ViewGroup).removeAllViews()
            // The parent drops the view first because Android refuses to add a view that still has
            // a parent, which would happen if the pooled view were attached again.
            HourBlockPool.recycle(this)
        }
    }

    override fun onElementSelected(buttonTimetableElement: TimetableElementProvider) {
        buttonTimetableElement.getTimetableElement()?.apply { showEditElement(this) }
    }

    override fun onAddActivityRequested(hour: Int) {
        timetableLauncher?.let {
            val cal = Calendar.getInstance()
            // Walks forward from today to the next date on this fragment's weekday, today
            // included; for example, on a Wednesday with dayOfWeek Monday it adds five days.
            while (cal[Calendar.DAY_OF_WEEK] != dayOfWeek){
                cal.add(Calendar.DAY_OF_WEEK, 1)
            }
            it.showAddElementScreen(cal, hour)
        }
    }

    override fun onScrollChanged(scrollY: Int) {
        viewModel?.let {
            if(dayOfWeek == it.dayOfWeek){
                it.scrollPosition.setValue(scrollY)
            }
        }
    }

    override val scrollPosition: Int get() {
        return viewModel?.scrollPosition?.value ?: 0
    }

    override fun onDataLoaded() {
        refresh()
    }

    override fun onPause() {
        super.onPause()
        // Shown again in onResume().
        viewMvc?.hideContent()
    }

    override fun onResume() {
        super.onResume()
        viewMvc?.showContent()
    }

    override fun onViewReset() {
        refresh()
    }

}
