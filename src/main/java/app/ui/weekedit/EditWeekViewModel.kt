/*
 * Holds the week editor's state: the label and colour inputs, the edited week or the week to copy,
 * and the week count that places a new week last.
 */
package app.ui.weekedit

import app.data.join.Week
import app.state.DataLoadViewModel

class EditWeekViewModel : DataLoadViewModel<DataLoadViewModel.Listener>() {
    var label: String = ""
    var colorIndex = -1

    // The week being edited; null when a new week is created.
    var selectedWeek: Week? = null

    // Week whose activities a new week copies; -1 copies none.
    var weekId = -1L

    var weeks = ArrayList<Week>()
    var weekCount = 0

    // A new week goes after the existing ones.
    val order: Int
        get() = weekCount
}
