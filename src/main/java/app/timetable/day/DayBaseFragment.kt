/*
 * A day page that reads its weekday from the arguments. Once the activity's view model has loaded
 * weeks, it shows that day from the current or the next rotated week. Subclasses provide the view
 * and hook up the view model.
 */
package app.timetable.day

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.element.TimetableElement
import app.timetable.main.TimetableLauncher
import java.util.Calendar

/**
 * One page of a day pager: the Calendar weekday in "arg_day_of_week", shown from the rotated weeks
 * of the activity's view model.
 */
abstract class DayBaseFragment : Fragment() {

    var dayOfWeek = Calendar.SUNDAY
    var timetableView: TimetableView? = null
    var dayViewModel: DayBaseViewModel? = null
    var timetableLauncher: TimetableLauncher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dayOfWeek = requireArguments().getInt("arg_day_of_week")
        timetableLauncher = activity as? TimetableLauncher
        // Returns no view; subclasses call this first, then build their own.
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without loaded data, nothing is drawn here.
        if (dayViewModel?.isLoaded == true) refresh()
    }

    /**
     * Next occurrence of this page's weekday, today included, as DayPagerAdapter computes it.
     */
    private fun dayCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // Steps one day at a time, at most six. On a Thursday, a Monday page moves four days
        // ahead.
        while (calendar[Calendar.DAY_OF_WEEK] != dayOfWeek) {
            calendar.add(Calendar.DAY_OF_WEEK, 1)
        }
        return calendar
    }

    fun refresh() {
        val weeks = dayViewModel?.weeks ?: return
        if (weeks.isEmpty()) return
        val currentWeek = Calendar.getInstance()[Calendar.WEEK_OF_YEAR]
        // A day that falls in the next calendar week is shown from the next rotated week.
        val week = if (dayCalendar()[Calendar.WEEK_OF_YEAR] == currentWeek) weeks[0]
                else dayViewModel?.nextWeek ?: weeks[1 % weeks.size]
        val previousDay = if (dayOfWeek == Calendar.SUNDAY) Calendar.SATURDAY else dayOfWeek - 1
        timetableView?.showEvents(week.activitiesByDay[previousDay], week)
    }

    fun showEditElement(timetableElement: TimetableElement) {
        timetableLauncher?.showEditElementScreen(dayCalendar(), timetableElement)
    }
}
