/*
 * Turns a loaded Activity2 list into autocomplete elements for the view, after scheduling each
 * activity's alarm. It drops duplicates, sorts the rest by label, and stores them on the view. It
 * then posts ActivityRefreshTask so the adapter refreshes on the view's message queue.
 */
package app.activity.autocomplete

import app.data.dao.Activity2
import com.melrotor.timetable.view.ActivityLabelAutocompleteTextView
import io.reactivex.functions.Consumer

/**
 * Transforms retrieved [Activity2] to the format that [ActivityLabelAutocompleteTextView] can use
 */
class ActivityListUpdater(val view: ActivityLabelAutocompleteTextView) : Consumer<Any> {

    override fun accept(x: Any) {
        val activities = x as List<Activity2>

        val valuesTmp = mutableListOf<ActivityLabelAutocompleteTextView.AutocompleteElement>()
        val values = mutableListOf<ActivityLabelAutocompleteTextView.AutocompleteElement>()
        for (a in activities) {
            // Alarms are scheduled for every loaded activity, duplicates included, before any
            // filtering.
            a.scheduleAlarm(view.context)
        }

        for (a in activities) {
            valuesTmp += a.run {
                ActivityLabelAutocompleteTextView.AutocompleteElement(
                    periodIndex,
                    label,
                    room,
                    duration,
                    ArrayList(tags?.map { it.label } ?: listOf()),
                    reminderEnabled,
                    reminderOffset,
                    reminderAlarm,
                    reminderRepeat,
                    enabled
                )
            }
        }

        // Removes duplicates
        for (e1 in valuesTmp) {
            // This is a quadratic scan where the first occurrence wins. For example, two entries
            // labelled Math with 45 minutes and the same colorIndex leave only the first one,
            // whatever their rooms or tags.
            var add = true
            for (e2 in values) {
                if (e2.colorIndex == e1.colorIndex && e2.durationInMinutes == e1.durationInMinutes && e2.label == e1.label) {
                    add = false
                }
            }

            if (add) {
                values += e1
            }
        }

        // sortedWith returns a new sorted list and leaves values unsorted, so only the result
        // passed to let reaches the view.
        values.sortedWith(ActivityLabelComparator()).let {
            view.values = ArrayList(it) // Makes a new list to update the content
        }

        // Posting delays updateAdapter until after the values assignment, on the view's message
        // queue.
        view.post(ActivityRefreshTask(this)) // Updates the view
    }
}
