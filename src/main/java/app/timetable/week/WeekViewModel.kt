/*
 * Holds week pager state: a scroll offset shared by all pages, the shown page, and a lookup that
 * returns null for a position outside the list.
 */
package app.timetable.week

import androidx.lifecycle.MutableLiveData
import app.data.join.Week
import app.timetable.main.MainViewModel

class WeekViewModel : MainViewModel() {

    // Scroll offset shared by all week pages.
    val scrollY = MutableLiveData<Int>()

    // Pager position of the week shown.
    var selectedWeek = 0

    fun weekById(position: Int): Week? = weeks.getOrNull(position)
}
