/*
 * Bundles a labelled start and end time with its timetable element.
 */
package d.a.a.timetable

import app.element.TimetableElement
import java.util.Calendar

data class DnDTimetableElement(val label: String, val startCalendar: Calendar, val endCalendar: Calendar, val timetableElement: TimetableElement)
