package app.ui.screens.timetable.edit.cycle

// Orders cycle elements by how many steps they come after the reference day in the cycle.
class CycleOffsetComparator(
    private val referenceDay: app.cycle.CycleElement,
    private val viewModel: app.main.timetable.screens.timetable.edition.edit.cycle.EditCycleScheduleEditor
) : Comparator<app.cycle.CycleElement> {
    override fun compare(o1: app.cycle.CycleElement, o2: app.cycle.CycleElement): Int {
        // Adding the size keeps the value non-negative before %: with 5 elements and reference
        // index 3, index 1 gives (1+5-3)%5 = 3.
        val offset1 = (o1.indexInCycle + viewModel.cycleActivities.size - referenceDay.indexInCycle) % viewModel.cycleActivities.size
        val offset2 = (o2.indexInCycle + viewModel.cycleActivities.size - referenceDay.indexInCycle) % viewModel.cycleActivities.size
        return offset1.compareTo(offset2)
    }
}
