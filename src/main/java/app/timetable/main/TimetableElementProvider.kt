/*
 * Supplies one timetable element on request; the return type allows null.
 */
package app.timetable.main

import app.element.TimetableElement

interface TimetableElementProvider {

    fun getTimetableElement(): TimetableElement?
}
