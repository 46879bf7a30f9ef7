package app.week.list

import app.data.join.Week
import java.util.Comparator

// Orders weeks by their position relative to the current offset, wrapping around the list
class OffsetWeekComparator<T>(private val viewModel: WeekListViewModel, private val weeks: ArrayList<Week>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Puts the week at viewModel.offset first, e.g. size 4, offset 1: order 1 gives 0, order 0
        // gives 3.
        val offset1 = ((o1 as Week).order -viewModel.offset + weeks.size) % weeks.size
        // Keeps the result in 0 until size when order - offset is below -size. An empty list
        // divides by zero.
        val order1 = (offset1 + weeks.size) % weeks.size
        val offset2 = ((o2 as Week).order -viewModel.offset + weeks.size) % weeks.size
        val order2 = (offset2 + weeks.size) % weeks.size
        return order1.compareTo(order2)
    }
}
