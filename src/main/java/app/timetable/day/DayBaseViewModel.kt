/*
 * The shared weeks of MainViewModel, plus the weekday of the page selected in the day pager.
 */
package app.timetable.day

import app.timetable.main.MainViewModel
import java.util.Calendar

open class DayBaseViewModel : MainViewModel() {

    // Calendar weekday of the selected page; the pager opens on today.
    var dayOfWeek = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
}
