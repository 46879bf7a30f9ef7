/*
 * Activity base for day-paged screens. Its floating button opens the add-element screen for the
 * selected tab's day at the current hour, and each day selection is stored in the view model's
 * dayOfWeek.
 */
package app.timetable.day

import app.data.join.getDisplayDayNumber
import app.timetable.main.BaseMainActivity
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import java.util.Calendar

abstract class DayHostFragment : BaseMainActivity(), DayViewMvc.DaySelectionListener{

    // functions
    protected fun setupFab() {
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setDebouncedClickListener {
            val tab: TabLayout = findViewById(R.id.tab)
            val selectedDay = tab.selectedTabPosition.getDisplayDayNumber()
            val date: Calendar = Calendar.getInstance()
            // Advances from today to the next date on the selected tab's weekday, today included.
            while (date[Calendar.DAY_OF_WEEK] != selectedDay){
                date.add(Calendar.DAY_OF_WEEK, 1)
            }
            startAddElementActivity(date, Calendar.getInstance()[Calendar.HOUR_OF_DAY])
        }
    }

    // Interface implementations
    override fun onDaySelected(day: Int) {
        (viewModel as? DayBaseViewModel)?.dayOfWeek = day
    }

}
