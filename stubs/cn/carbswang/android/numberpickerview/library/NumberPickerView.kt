// Stand-in for NumberPickerView (no registry serves it): shows the picked value between its neighbours; a drag or a tap above/below moves it.
package cn.carbswang.android.numberpickerview.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun interface OnValueChangeListener {
        fun onValueChange(picker: NumberPickerView?, oldVal: Int, newVal: Int)
    }

    /** Label of each value from minValue on; without it the number itself is shown. */
    var displayedValues: Array<String>? = null
        set(values) { field = values; requestLayout(); invalidate() }
    var minValue = 0
        set(min) { field = min; value = value }
    var maxValue = 0
        set(max) { field = max; value = value }
    /** Setting it does not call the listener. */
    var value = 0
        set(v) { field = v.coerceIn(minValue, maxOf(minValue, maxValue)); invalidate() }
    private var listener: OnValueChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 20 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private val rowHeight get() = paint.textSize * 2
    private var downY = 0f
    private var dragged = false

    fun setOnValueChangedListener(l: OnValueChangeListener?) {
        listener = l
    }

    private fun label(v: Int) = displayedValues?.getOrNull(v - minValue) ?: v.toString()

    /** Steps of the value wrap round from max to min and back. */
    private fun step(by: Int) {
        val count = maxValue - minValue + 1
        if (count <= 0) return
        val old = value
        value = minValue + ((old - minValue + by) % count + count) % count
        if (value != old) listener?.onValueChange(this, old, value)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widest = (minValue..maxValue).maxOfOrNull { paint.measureText(label(it)) } ?: 0f
        setMeasuredDimension(
            resolveSize((widest + paint.textSize * 2).toInt(), widthMeasureSpec),
            resolveSize((rowHeight * 3).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f - (paint.descent() + paint.ascent()) / 2
        for (offset in -1..1) {
            val count = maxValue - minValue + 1
            if (count <= 0) return
            val v = minValue + ((value - minValue + offset) % count + count) % count
            paint.color = if (offset == 0) Color.BLACK else Color.GRAY
            paint.isFakeBoldText = offset == 0
            canvas.drawText(label(v), width / 2f, middle + offset * rowHeight, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val rows = ((downY - event.y) / rowHeight).toInt()
                if (rows != 0) {
                    step(rows)
                    downY -= rows * rowHeight
                    dragged = true
                }
            }
            MotionEvent.ACTION_UP -> if (!dragged) {
                if (event.y < height / 3f) step(-1) else if (event.y > height * 2 / 3f) step(1)
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
