// Stand-in for MPAndroidChart (no registry serves it): turns values into the labels a chart draws.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarEntry
import java.text.DecimalFormat

open class ValueFormatter {
    /**
     * Groups digits and keeps one decimal here, so 1234.5f gives "1,234.5", where MPAndroidChart's
     * base formatter returns String.valueOf(value), "1234.5".
     */
    open fun getFormattedValue(value: Float): String = DecimalFormat("###,###,##0.0").format(value)

    open fun getFormattedValue(value: Float, axis: AxisBase?): String = getFormattedValue(value)

    /** Label of one segment of a stacked bar. */
    open fun getBarStackedLabel(value: Float, entry: BarEntry): String = getFormattedValue(value)
}

/** With drawWholeStack only the top segment is labelled, with the whole bar's sum. */
class StackedValueFormatter(private val drawWholeStack: Boolean, private val suffix: String, decimals: Int) :
    ValueFormatter() {
    private val format = DecimalFormat("###,###,##0" + if (decimals > 0) "." + "0".repeat(decimals) else "")

    override fun getFormattedValue(value: Float): String = format.format(value) + suffix

    override fun getBarStackedLabel(value: Float, entry: BarEntry): String = when {
        !drawWholeStack -> getFormattedValue(value)
        value == entry.yVals.last() -> getFormattedValue(entry.y)
        else -> ""
    }
}
