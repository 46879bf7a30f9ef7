/*
 * Carries no state or logic; it only scopes the listener interface.
 */
package app.core.timetable.screens.validation

/**
 * Outcome callbacks of the printable selection check.
 */
class SelectionValidator {
    interface PrintableConfigurationListener {
        fun onSelectionValid()
        fun onSelectionInvalid()
    }
}
