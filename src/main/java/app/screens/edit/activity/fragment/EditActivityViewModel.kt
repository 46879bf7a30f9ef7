/*
 * Compares the activity form with the stored Activity2 to detect unsaved edits, and with other
 * elements to find which shared fields differ.
 */
package app.screens.edit.activity.fragment

import app.activity.editor.ActivityModel
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.element.TimetableElement
import app.reminder.Reminder

/**
 * Editor state of one stored activity, with the elements sharing its label.
 */
class EditActivityViewModel : ActivityModel() {
    /**
     * Set once the stored activity is loaded; until then, hasChanges returns false.
     */
    var originalActivity: Activity2? = null
    var similarActivities = ArrayList<TimetableElement>()

    // Unsaved edits: the form differs from the stored activity.
    override fun hasChanges(): Boolean {
        val original = originalActivity ?: return false
        // Week ids are compared as ordered lists, so the same weeks in another order count as a
        // change. hasChanged covers every field the form shares with similar elements.
        return hasChanged(original) || startHour != original.startHour || startMinute != original.startMinute ||
                daysOfWeek != original.days || weeks.map { it.weekId } != (original.reminders ?: ArrayList()).map { it.weekId }
    }

    /**
     * True when a field offered for similar elements (see SimilarActivitiesAdapter.ChangedField)
     * differs between the form and element. A cycle element's colour index is apart from its
     * indexInCycle.
     */
    fun hasChanged(element: TimetableElement): Boolean =
        label != element.label || colorIndex != ((element as? CycleElement)?.getColorListIndex() ?: element.indexInCycle) || room != element.description ||
                durationInMinutes != element.durationInMinutes || doNotDisturb != element.isBreak ||
                Reminder(reminderIsActive, reminderIsAlarm, notificationRingtoneId, alarmRingtoneId, reminderTimerInMinutes) != element.reminder ||
                tags.toSet() != element.tags.map { it.label }.toSet()
}
