package app.timetable.core.ui.premium

/** The premium prompt under the import/export screen's name. */
typealias ImportExportDialog = app.premium.PremiumPromptDialog
