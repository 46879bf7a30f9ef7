package app.timetable.alarm.premium

/** The premium prompt under the import screen's name. */
typealias PremiumDialog = app.premium.PremiumPromptDialog
