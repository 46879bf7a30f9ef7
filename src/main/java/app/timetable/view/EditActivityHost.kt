package app.timetable.view

import android.content.Intent
import app.data.join.Week

// A page of the add/edit screens: the host forwards its FAB and back presses to it.
interface EditActivityHost {
    val resultCallback: CalendarHelper?

    fun onFabClicked()

    fun hasUnsavedChanges(): Boolean

    // The screen hosting the page; it closes with the page's result.
    interface CalendarHelper {
        fun finishWithResult(resultIntent: Intent)
    }
}

// Orders weeks by how many weeks they come after the current week.
class CurrentWeekOffsetComparator(private val viewModel: EditCycleViewModel) : Comparator<Week> {

    override fun compare(o1: Week?, o2: Week?): Int {
        // The second modulo keeps offsets non-negative: with 4 weeks and current index 3,
        // order 1 gives (1-3+4)%4 = 2. Null weeks throw.
        val offset1 = (o1!!.order - viewModel.currentWeekIndex + viewModel.allWeeks.size) % viewModel.allWeeks.size
        val offset2 = (o2!!.order - viewModel.currentWeekIndex + viewModel.allWeeks.size) % viewModel.allWeeks.size
        return ((offset1 + viewModel.allWeeks.size) % viewModel.allWeeks.size).compareTo((offset2 + viewModel.allWeeks.size) % viewModel.allWeeks.size)
    }
}
