// Stand-in for MPAndroidChart (no registry serves it): what the bar and pie charts share.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

abstract class Chart<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** Setting data drops the highlight. */
    var data: T? = null
        set(value) {
            field = value
            highlighted = null
            invalidate()
        }
    var description: Description? = Description()
    val legend = Legend()
    var highlighted: Highlight? = null
        protected set
    private var noDataText = "No chart data available."
    private var selectionListener: OnChartValueSelectedListener? = null
    protected val dp = resources.displayMetrics.density
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.scaledDensity }

    /** Space the legend takes at the bottom. */
    protected val legendHeight get() = if (legend.isEnabled) textPaint.textSize + 8 * dp else 0f

    fun setNoDataText(text: String) {
        noDataText = text
        invalidate()
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {
        selectionListener = listener
    }

    fun clear() {
        data = null
    }

    /** Selects the entry at x in the given data set and tells the listener; a data set index < 0 clears. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val entry = data?.dataSets?.getOrNull(dataSetIndex)?.entryForX(x)
        select(entry?.let { Highlight(x, it.y, dataSetIndex) }, entry)
    }

    protected fun select(h: Highlight?, e: Entry?) {
        highlighted = h
        if (h == null || e == null) selectionListener?.onNothingSelected() else selectionListener?.onValueSelected(e, h)
        invalidate()
    }

    protected abstract fun drawData(canvas: Canvas)

    /** The entry under a tap and its highlight, or null. */
    protected abstract fun hitTest(x: Float, y: Float): Pair<Entry, Highlight>?

    /** Colour and label of each legend item. */
    protected abstract fun legendItems(): List<Pair<Int, String>>

    override fun onDraw(canvas: Canvas) {
        val d = data
        if (d == null || d.dataSets.all { it.entries.isEmpty() }) {
            textPaint.color = Color.rgb(247, 189, 51)
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint)
            return
        }
        drawData(canvas)
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.color = Color.DKGRAY
        if (legend.isEnabled) {
            var x = 4 * dp
            val y = height - 6 * dp
            legendItems().forEach { (color, label) ->
                paint.color = color
                canvas.drawRect(x, y - textPaint.textSize * 0.8f, x + textPaint.textSize * 0.8f, y, paint)
                x += textPaint.textSize + 2 * dp
                canvas.drawText(label, x, y, textPaint)
                x += textPaint.measureText(label) + 8 * dp
            }
        }
        description?.text?.takeIf { it.isNotEmpty() }?.let {
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(it, width - 4 * dp, height - legendHeight - 4 * dp, textPaint)
        }
    }

    /** A tap selects the value under it; tapping it again, or nothing, clears the selection. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data == null) return false
        if (event.action == MotionEvent.ACTION_UP) {
            val hit = hitTest(event.x, event.y)
            if (hit == null || hit.second == highlighted) select(null, null) else select(hit.second, hit.first)
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
