// Stand-in for MPAndroidChart (no registry serves it): what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter

interface IDataSet<E : Entry> {
    val entries: List<E>
    val label: String?
    var colors: List<Int>
    var highLightColor: Int
    var valueFormatter: ValueFormatter
    val valuesDrawn: Boolean

    fun setDrawValues(enabled: Boolean)

    fun entryForX(x: Float): E?

    fun color(index: Int): Int = colors[index % colors.size]
}

interface IBarDataSet : IDataSet<BarEntry> {
    val barShadowColor: Int
}
