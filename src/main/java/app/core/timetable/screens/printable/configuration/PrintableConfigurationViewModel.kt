/*
 * Holds the printable options as plain mutable fields on a DataLoadViewModel; getFilteredWeeks
 * keeps allWeeks order and matches by Week equality, so allowed weeks missing from allWeeks are
 * dropped.
 */
package app.core.timetable.screens.printable.configuration

import app.data.join.Week
import app.element.TimetableElement
import app.printable.configuration.format.FormatPickerDialog
import app.state.DataLoadViewModel

/**
 * The printable options; startTime and endTime are minutes of the day.
 */
class PrintableConfigurationViewModel : DataLoadViewModel<DataLoadViewModel.Listener>() {
    var format = FormatPickerDialog.Format.PDF
    var allWeeks = ArrayList<Week>()
    var allowedWeeks = ArrayList<Week>()
    val elements = ArrayList<TimetableElement>()
    var filteredElements = ArrayList<String>()
    var allowedDays = arrayListOf(1, 2, 3, 4, 5, 6, 7)
    /**
     * Defaults are 480 and 1080, i.e. 08:00 to 18:00.
     */
    var startTime = 8 * 60
    var endTime = 18 * 60

    /**
     * The allowed weeks, in the order of allWeeks.
     */
    fun getFilteredWeeks() = ArrayList(allWeeks.filter { allowedWeeks.contains(it) })
}
