/*
 * Only a namespace for the nested ImportListener interface; it holds no state.
 */
package app.timetable.core.ui.dialogs

/**
 * Outcome callbacks of an import that would replace the existing timetable.
 */
class ImportDialog {
    interface ImportListener {
        fun onReplaceExisting()
        fun onImportFailed()
    }
}
