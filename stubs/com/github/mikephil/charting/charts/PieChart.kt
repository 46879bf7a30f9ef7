// Stand-in for MPAndroidChart (no registry serves it): draws the slices of one PieDataSet.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<PieData>(context, attrs) {
    /** Both in percent of the radius. */
    var holeRadius = 50f
    var transparentCircleRadius = 55f
    private var holeColor = Color.WHITE
    private var transparentCircleColor = Color.WHITE
    private val path = Path()
    private val oval = RectF()
    private var cx = 0f
    private var cy = 0f
    private var radius = 0f

    fun setHoleColor(color: Int) { holeColor = color; invalidate() }

    fun setTransparentCircleColor(color: Int) { transparentCircleColor = color; invalidate() }

    /** Sweep of each slice in degrees, clockwise from the top. */
    private fun sweeps(): List<Float> {
        val entries = data?.dataSets?.firstOrNull()?.entries.orEmpty()
        val total = entries.sumOf { it.y.toDouble() }.toFloat()
        return if (total <= 0f) emptyList() else entries.map { it.y / total * 360f }
    }

    override fun drawData(canvas: Canvas) {
        val set = data?.dataSets?.firstOrNull() ?: return
        cx = width / 2f
        cy = (height - legendHeight) / 2f
        val shift = 12 * dp
        radius = min(width.toFloat(), height - legendHeight) / 2f - shift
        if (radius <= 0f) return
        val inner = radius * holeRadius / 100f
        var angle = 270f
        sweeps().forEachIndexed { i, sweep ->
            val outer = if (highlighted?.x == i.toFloat()) radius + shift else radius
            val gap = if (sweeps().size > 1) Math.toDegrees((set.sliceSpace * dp / outer).toDouble()).toFloat() else 0f
            path.reset()
            oval.set(cx - outer, cy - outer, cx + outer, cy + outer)
            path.arcTo(oval, angle + gap / 2, (sweep - gap).coerceAtLeast(0f))
            if (inner > 0f) {
                oval.set(cx - inner, cy - inner, cx + inner, cy + inner)
                path.arcTo(oval, angle + sweep - gap / 2, -(sweep - gap).coerceAtLeast(0f))
            } else {
                path.lineTo(cx, cy)
            }
            path.close()
            paint.color = set.color(i)
            canvas.drawPath(path, paint)
            val mid = Math.toRadians((angle + sweep / 2).toDouble())
            val textRadius = (outer + inner) / 2
            val tx = cx + textRadius * cos(mid).toFloat()
            val ty = cy + textRadius * sin(mid).toFloat()
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.color = Color.WHITE
            val entry = set.entries[i]
            if (entry.label.isNotEmpty()) canvas.drawText(entry.label, tx, ty, textPaint)
            if (set.valuesDrawn) canvas.drawText(set.valueFormatter.getFormattedValue(entry.y), tx, ty + textPaint.textSize, textPaint)
            angle += sweep
        }
        // a ring between the hole and transparentCircleRadius, at about 40% of its colour's alpha
        paint.color = transparentCircleColor
        paint.alpha = Color.alpha(transparentCircleColor) * 100 / 255
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addCircle(cx, cy, radius * transparentCircleRadius / 100f, Path.Direction.CW)
        path.addCircle(cx, cy, inner, Path.Direction.CW)
        canvas.drawPath(path, paint)
        path.fillType = Path.FillType.WINDING
        paint.color = holeColor
        canvas.drawCircle(cx, cy, inner, paint)
    }

    override fun hitTest(x: Float, y: Float): Pair<Entry, Highlight>? {
        val set = data?.dataSets?.firstOrNull() ?: return null
        if (hypot(x - cx, y - cy) > radius) return null
        val touched = (Math.toDegrees(atan2((y - cy).toDouble(), (x - cx).toDouble())).toFloat() + 90f + 360f) % 360f
        var end = 0f
        sweeps().forEachIndexed { i, sweep ->
            end += sweep
            if (touched < end) return set.entries[i] to Highlight(i.toFloat(), set.entries[i].y, 0)
        }
        return null
    }

    override fun legendItems() = data?.dataSets?.firstOrNull()?.let { set ->
        set.entries.mapIndexed { i, e -> set.color(i) to e.label }
    }.orEmpty()
}
