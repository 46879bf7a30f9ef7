/*
 * Orders autocomplete elements by label through compareValues, so a null label sorts before any
 * non-null one, while any item that is not an AutocompleteElement fails with ClassCastException.
 */
package app.activity.autocomplete

import com.melrotor.timetable.view.ActivityLabelAutocompleteTextView

/**
 * Compares [ActivityLabelAutocompleteTextView.AutocompleteElement] based on their's labels
 */
class ActivityLabelComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) =
        compareValues(
            (o1 as ActivityLabelAutocompleteTextView.AutocompleteElement).label,
            (o2 as ActivityLabelAutocompleteTextView.AutocompleteElement).label
        )
}
