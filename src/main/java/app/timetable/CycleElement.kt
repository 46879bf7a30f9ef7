package app.timetable

/**
 * Pairs a label with an index
 */
data class CycleElement(val index: Long, val label: String)
