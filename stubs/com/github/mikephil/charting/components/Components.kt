// Stand-in for MPAndroidChart (no registry serves it): axes, legend and description of a chart.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

open class AxisBase {
    var textColor = Color.BLACK
    var valueFormatter = ValueFormatter()
    var labelsOn = true
    var axisLineOn = true
    var gridLinesOn = true

    fun setDrawLabels(enabled: Boolean) { labelsOn = enabled }

    fun setDrawAxisLine(enabled: Boolean) { axisLineOn = enabled }

    fun setDrawGridLines(enabled: Boolean) { gridLinesOn = enabled }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

class Legend {
    var isEnabled = true
}

class Description {
    /**
     * Starts empty here, while MPAndroidChart's Description starts with the text "Description
     * Label".
     */
    var text = ""
}
