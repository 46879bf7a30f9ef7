/*
 * Opens the edit screen for an existing element, or the add screen for a given calendar day and
 * hour.
 */
package app.timetable.main

import app.element.TimetableElement
import java.util.Calendar

interface TimetableLauncher {

    fun showEditElementScreen(calendarLaunchedFor: Calendar, timetableElement: TimetableElement)

    fun showAddElementScreen(calendarLaunchedFor: Calendar, hour: Int)
}
