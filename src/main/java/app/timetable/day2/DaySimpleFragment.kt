/*
 * A day page that builds its view with DaySimpleViewMvc, listens to the activity's
 * SimpleDayViewModel and redraws on each load. Clicks on elements open the edit screen for this
 * page's date.
 */
package app.timetable.day2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import app.timetable.core.ui.screens.main.day.host.SimpleDayViewModel
import app.timetable.day.DayBaseFragment
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableElementProvider
import app.view.factory.ViewHolderFactory

class DaySimpleFragment : DayBaseFragment(), DaySimpleViewMvc.DaySimpleListener, MainViewModel.ButtonClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run first, because it reads dayOfWeek, which the view is built with.
        super.onCreateView(inflater, container, savedInstanceState)
        val viewMvc = DaySimpleViewMvc(this, inflater, container, ViewHolderFactory(inflater), dayOfWeek)
        timetableView = viewMvc
        // The view model's listener set ignores a repeated add by this same fragment.
        dayViewModel = ViewModelProviders.of(requireActivity()).get(SimpleDayViewModel::class.java).also { it.addListener(this) }
        return viewMvc.getRootView()
    }

    override fun onTimetableElementClicked(element: TimetableElementProvider) {
        element.getTimetableElement()?.let { showEditElement(it) }
    }

    override fun onDataLoaded() {
        refresh()
    }
}
