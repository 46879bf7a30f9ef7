// Stand-in for MPAndroidChart (no registry serves it): entries, data sets and chart data.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.IDataSet

/**
 * x and y cannot change here, while MPAndroidChart's Entry has setters for both.
 */
open class Entry(val x: Float, val y: Float)

/** One bar stacked from yVals, bottom first. */
class BarEntry(x: Float, val yVals: FloatArray) : Entry(x, yVals.sum())

class PieEntry(value: Float, val label: String) : Entry(0f, value)

abstract class DataSet<E : Entry>(override val entries: List<E>, override val label: String?) : IDataSet<E> {
    override var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    override var highLightColor = Color.rgb(255, 187, 115)
    override var valueFormatter = ValueFormatter()
    override var valuesDrawn = true

    override fun setDrawValues(enabled: Boolean) { valuesDrawn = enabled }

    /**
     * Only an exact x match is found here, otherwise null, where MPAndroidChart's
     * getEntryForXValue looks for the closest entry.
     */
    override fun entryForX(x: Float): E? = entries.firstOrNull { it.x == x }
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label), IBarDataSet {
    override var barShadowColor = Color.rgb(215, 215, 215)
}

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label) {
    /** Gap between slices, in dp. */
    var sliceSpace = 0f

    /** A pie entry's x is its index. */
    override fun entryForX(x: Float): PieEntry? = entries.getOrNull(x.toInt())
}

open class ChartData<S : IDataSet<out Entry>>(val dataSets: List<S>) {
    val colors: IntArray get() = dataSets.flatMap { it.colors }.toIntArray()

    fun setValueFormatter(formatter: ValueFormatter) = dataSets.forEach { it.valueFormatter = formatter }

    fun setDrawValues(enabled: Boolean) = dataSets.forEach { it.setDrawValues(enabled) }
}

class BarData(dataSets: List<IBarDataSet>) : ChartData<IBarDataSet>(dataSets) {
    /** In x units. */
    var barWidth = 0.85f
}

class PieData(dataSet: PieDataSet) : ChartData<PieDataSet>(listOf(dataSet))
