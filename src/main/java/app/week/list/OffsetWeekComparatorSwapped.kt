/*
 * Sorts weeks so the one whose order equals the view model's offset comes first, and earlier
 * orders wrap around to the end.
 */
package app.week.list

import app.data.join.Week
import java.util.Comparator

// Same ordering as OffsetWeekComparator, with the constructor arguments in the other order
class OffsetWeekComparatorSwapped<T>(
    private val weeks: ArrayList<Week>,
    private val viewModel: WeekListViewModel
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // With three weeks and offset 1, orders 0, 1 and 2 become 2, 0 and 1, so the week with
        // order 1 sorts first.
        val offset1 = ((o1 as Week).order - viewModel.offset + weeks.size) % weeks.size
        val order1 = (offset1 + weeks.size) % weeks.size
        val offset2 = ((o2 as Week).order - viewModel.offset + weeks.size) % weeks.size
        val order2 = (offset2 + weeks.size) % weeks.size
        return order1.compareTo(order2)
    }
}
