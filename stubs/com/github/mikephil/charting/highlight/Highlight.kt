// Stand-in for MPAndroidChart (no registry serves it): the selected value of a chart.
package com.github.mikephil.charting.highlight

/** x of the entry (for a pie: its index), its y, the data set and the stack segment (-1: whole bar). */
data class Highlight(val x: Float, val y: Float, val dataSetIndex: Int, val stackIndex: Int = -1)
