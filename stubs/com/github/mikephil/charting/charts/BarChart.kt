// Stand-in for MPAndroidChart (no registry serves it): draws (stacked) bars, one per BarEntry.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.abs

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<BarData>(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isHighlightFullBarEnabled = false
    private var gridBackgroundOn = false
    private var barShadowOn = false
    private var scaleOn = true
    private var fitBars = false
    private val content = RectF()
    private var minX = 0f
    private var maxX = 1f
    private var maxY = 1f

    fun setDrawGridBackground(enabled: Boolean) { gridBackgroundOn = enabled; invalidate() }

    fun setDrawBarShadow(enabled: Boolean) { barShadowOn = enabled; invalidate() }

    /** Bars are always drawn at one scale; pinch zoom is not offered either way. */
    fun setScaleEnabled(enabled: Boolean) { scaleOn = enabled }

    /** Widens the x range by half a bar on each side so the outer bars show whole. */
    fun setFitBars(enabled: Boolean) { fitBars = enabled; invalidate() }

    private fun px(x: Float) = content.left + (x - minX) / (maxX - minX) * content.width()

    private fun py(y: Float) = content.bottom - y / maxY * content.height()

    private fun measureContent(d: BarData) {
        val entries = d.dataSets.flatMap { it.entries }
        val pad = if (fitBars) d.barWidth / 2 else 0f
        minX = entries.minOf { it.x } - pad
        maxX = entries.maxOf { it.x } + pad
        if (maxX <= minX) { minX -= 0.5f; maxX += 0.5f }
        maxY = entries.maxOf { it.y }.takeIf { it > 0f } ?: 1f
        val label = textPaint.textSize + 4 * dp
        val yLabelWidth = textPaint.measureText(axisLeft.valueFormatter.getFormattedValue(maxY, axisLeft)) + 4 * dp
        content.set(
            4 * dp + if (axisLeft.labelsOn) yLabelWidth else 0f,
            4 * dp + if (xAxis.labelsOn && xAxis.position == XAxis.XAxisPosition.TOP) label else textPaint.textSize / 2,
            width - 4 * dp - if (axisRight.labelsOn) yLabelWidth else 0f,
            height - 4 * dp - legendHeight - if (xAxis.labelsOn && xAxis.position == XAxis.XAxisPosition.BOTTOM) label else 0f)
    }

    override fun drawData(canvas: Canvas) {
        val d = data ?: return
        measureContent(d)
        if (gridBackgroundOn) {
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(content, paint)
        }
        drawAxes(canvas, d)
        val half = d.barWidth / 2
        d.dataSets.forEachIndexed { setIndex, set ->
            set.entries.forEach { e ->
                val left = px(e.x - half)
                val right = px(e.x + half)
                if (barShadowOn) {
                    paint.color = set.barShadowColor
                    canvas.drawRect(left, content.top, right, content.bottom, paint)
                }
                var base = 0f
                e.yVals.forEachIndexed { k, v ->
                    paint.color = set.color(k)
                    canvas.drawRect(left, py(base + v), right, py(base), paint)
                    val h = highlighted
                    if (h != null && h.dataSetIndex == setIndex && h.x == e.x && (h.stackIndex == -1 || h.stackIndex == k)) {
                        paint.color = set.highLightColor
                        paint.alpha = 120
                        canvas.drawRect(left, py(base + v), right, py(base), paint)
                    }
                    if (set.valuesDrawn) {
                        textPaint.color = Color.DKGRAY
                        textPaint.textAlign = Paint.Align.CENTER
                        canvas.drawText(set.valueFormatter.getBarStackedLabel(v, e), (left + right) / 2, py(base + v / 2), textPaint)
                    }
                    base += v
                }
            }
        }
    }

    private fun drawAxes(canvas: Canvas, d: BarData) {
        paint.color = Color.GRAY
        paint.strokeWidth = dp
        val xs = d.dataSets.flatMap { set -> set.entries.map { it.x } }.distinct().sorted()
        val bottom = xAxis.position == XAxis.XAxisPosition.BOTTOM
        val axisY = if (bottom) content.bottom else content.top
        if (xAxis.axisLineOn) canvas.drawLine(content.left, axisY, content.right, axisY, paint)
        if (xAxis.gridLinesOn) xs.forEach { canvas.drawLine(px(it), content.top, px(it), content.bottom, paint) }
        if (xAxis.labelsOn) {
            textPaint.color = xAxis.textColor
            textPaint.textAlign = Paint.Align.CENTER
            val y = if (bottom) content.bottom + textPaint.textSize + 2 * dp else content.top - 4 * dp
            xs.forEach { canvas.drawText(xAxis.valueFormatter.getFormattedValue(it, xAxis), px(it), y, textPaint) }
        }
        listOf(axisLeft to content.left, axisRight to content.right).forEach { (axis, x) ->
            paint.color = Color.GRAY
            if (axis.axisLineOn) canvas.drawLine(x, content.top, x, content.bottom, paint)
            listOf(0f, maxY / 2, maxY).forEach { v ->
                if (axis.gridLinesOn) canvas.drawLine(content.left, py(v), content.right, py(v), paint)
                if (axis.labelsOn) {
                    textPaint.color = axis.textColor
                    textPaint.textAlign = if (axis === axisLeft) Paint.Align.RIGHT else Paint.Align.LEFT
                    val lx = if (axis === axisLeft) x - 2 * dp else x + 2 * dp
                    canvas.drawText(axis.valueFormatter.getFormattedValue(v, axis), lx, py(v) + textPaint.textSize / 3, textPaint)
                }
            }
        }
    }

    override fun hitTest(x: Float, y: Float): Pair<Entry, Highlight>? {
        val d = data ?: return null
        val value = minX + (x - content.left) / content.width() * (maxX - minX)
        var best: Pair<Entry, Highlight>? = null
        var bestDistance = 0.5f
        d.dataSets.forEachIndexed { setIndex, set ->
            set.entries.forEach { e ->
                val distance = abs(e.x - value)
                if (distance <= bestDistance) {
                    bestDistance = distance
                    var stack = -1
                    if (!isHighlightFullBarEnabled) {
                        var top = 0f
                        val touched = (content.bottom - y) / content.height() * maxY
                        stack = e.yVals.indexOfFirst { v -> top += v; touched <= top }.takeIf { it >= 0 } ?: e.yVals.lastIndex
                    }
                    best = e to Highlight(e.x, e.y, setIndex, stack)
                }
            }
        }
        return best
    }

    override fun legendItems() = data?.dataSets?.filter { !it.label.isNullOrEmpty() }
        ?.map { it.color(0) to it.label!! }.orEmpty()
}
