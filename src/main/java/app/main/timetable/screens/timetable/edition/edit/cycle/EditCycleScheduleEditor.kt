/*
 * Keeps copies of the loaded cycle, elements and weeks next to the editable ones, and compares the
 * two to detect edits.
 */
package app.main.timetable.screens.timetable.edition.edit.cycle

import app.cycle.Cycle
import app.cycle.CycleElement
import app.cycle.activity.list.CycleScheduleEditor
import app.data.join.Week

/**
 * Editor state of a stored cycle, with the loaded values kept aside to tell whether anything was
 * edited.
 */
class EditCycleScheduleEditor : CycleScheduleEditor() {
    var originalCycle: Cycle? = null
    var originalElements = ArrayList<CycleElement>()
    var originalWeeks = ArrayList<Week>()

    /**
     * False until both the edited and the original cycle are set. Weeks count as a set of ids, so
     * their order and repeats are ignored. Activities are compared in order, so moving one counts
     * as a change.
     */
    fun hasChanges(): Boolean {
        val cycle = cycle ?: return false
        val original = originalCycle ?: return false
        return cycle.strDaysOfWeek != original.strDaysOfWeek || cycle.startDate != original.startDate ||
                weeks.map { it.weekId }.toSet() != originalWeeks.map { it.weekId }.toSet() ||
                cycleActivities.map { describe(it) } != originalElements.map { describe(it) }
    }

    // Tags are left out: the original copies do not carry them.
    private fun describe(element: CycleElement) = listOf(element.cycleActivityId, element.isBreak, element.label,
        element.getColorListIndex(), element.description, element.startHour, element.startMinute,
        element.durationInMinutes, element.reminder, element.isDoNotDisturb())
}
