/*
 * One legend row: label, slice color, minutes and percent share from 0 to 100.
 */
package app.stats.legend

data class LegendElement(val label: String, val color: Int, val minutes: Int, val percent: Float)
