// Stand-in for nachos (no registry serves it): a text field that turns the text between terminator characters into chips.
package com.hootsuite.nachos

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.MultiAutoCompleteTextView
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import com.hootsuite.nachos.chip.Chip
import com.hootsuite.nachos.terminator.ChipTerminatorHandler

class NachoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatMultiAutoCompleteTextView(context, attrs) {
    /** Terminator character to its behaviour; only BEHAVIOR_CHIPIFY_ALL is acted on. */
    private val terminators = HashMap<Char, Int>()
    private var editChipOnTouch = false
    private var moveChipToEnd = false
    private var chipifyOnEdit = false
    private var rebuilding = false
    private var terminatorTyped = false

    val allChips: List<Chip> get() = chipSpans()

    val chipValues: List<String> get() = allChips.map { it.text.toString() }

    init {
        setTokenizer(TerminatorTokenizer())
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!rebuilding) terminatorTyped = s.subSequence(start, start + count)
                    .any { terminators[it] == ChipTerminatorHandler.BEHAVIOR_CHIPIFY_ALL }
            }

            override fun afterTextChanged(s: Editable) {
                if (rebuilding) return
                // a chip whose text was partly deleted goes as a whole
                s.getSpans(0, s.length, ChipSpan::class.java).forEach {
                    val start = s.getSpanStart(it)
                    val end = s.getSpanEnd(it)
                    if (s.subSequence(start, end).toString() != it.text) {
                        s.removeSpan(it)
                        rebuilding = true
                        s.delete(start, end)
                        rebuilding = false
                    }
                }
                if (terminatorTyped) {
                    terminatorTyped = false
                    chipifyAllUnterminatedTokens()
                }
            }
        })
    }

    fun addChipTerminator(character: Char, behavior: Int) {
        terminators[character] = behavior
    }

    /** A touched chip turns back into text to edit, moved to the end or left in place. */
    fun enableEditChipOnTouch(moveChipToEnd: Boolean, chipifyUnterminatedTokens: Boolean) {
        editChipOnTouch = true
        this.moveChipToEnd = moveChipToEnd
        chipifyOnEdit = chipifyUnterminatedTokens
    }

    fun chipifyAllUnterminatedTokens() {
        rebuild(parts().map { it.first to false })
    }

    fun setText(chipValues: List<String>?) {
        rebuild(chipValues.orEmpty().map { it to false })
    }

    private fun chipSpans() = text.let { t -> t.getSpans(0, t.length, ChipSpan::class.java).sortedBy { t.getSpanStart(it) } }

    /** The chips and the terminated-or-not tokens between them, in order, each with its chip if it is one. */
    private fun parts(): List<Pair<String, ChipSpan?>> {
        val t = text
        val result = ArrayList<Pair<String, ChipSpan?>>()
        var position = 0
        val tokens = { until: Int ->
            t.substring(position, until).split(*terminators.keys.toCharArray(), ' ')
                .map { it.trim() }.filter { it.isNotEmpty() }.forEach { result.add(it to null) }
        }
        chipSpans().forEach { chip ->
            tokens(t.getSpanStart(chip))
            result.add(chip.text to chip)
            position = t.getSpanEnd(chip)
        }
        tokens(t.length)
        return result
    }

    /** Writes the items, each followed by a space, as chips or as plain text where the flag is set; the cursor goes after item cursorItem, else at the end. */
    private fun rebuild(items: List<Pair<String, Boolean>>, cursorItem: Int = -1) {
        val builder = SpannableStringBuilder()
        var cursor = -1
        items.forEachIndexed { i, (value, plain) ->
            val start = builder.length
            builder.append(value)
            if (i == cursorItem) cursor = builder.length
            if (!plain) builder.setSpan(ChipSpan(value), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(' ')
        }
        rebuilding = true
        editableText.replace(0, editableText.length, builder)
        setSelection(if (cursor >= 0) cursor else builder.length)
        rebuilding = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (editChipOnTouch && event.action == MotionEvent.ACTION_UP) {
            val offset = getOffsetForPosition(event.x, event.y)
            val touched = chipSpans().firstOrNull { offset >= text.getSpanStart(it) && offset < text.getSpanEnd(it) }
            if (touched != null) {
                // (value, is the touched chip, stays plain text)
                val items = parts().map { (value, chip) -> Triple(value, chip === touched, chip == null && !chipifyOnEdit) }
                val ordered = if (moveChipToEnd) items.filter { !it.second } + items.filter { it.second } else items
                rebuild(ordered.map { it.first to (it.second || it.third) }, ordered.indexOfFirst { it.second })
                requestFocus()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private class ChipSpan(override val text: String) : ReplacementSpan(), Chip {
        private val rect = RectF()

        override fun getSize(paint: Paint, t: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text) + paint.textSize).toInt()

        override fun draw(canvas: Canvas, t: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val color = paint.color
            rect.set(x + 2, top.toFloat() + 2, x + paint.measureText(text) + paint.textSize - 2, bottom.toFloat() - 2)
            // Chip colours are fixed here, where nachos takes the chip background and text colour
            // from the view's attributes.
            paint.color = Color.rgb(224, 224, 224)
            canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)
            paint.color = Color.rgb(33, 33, 33)
            canvas.drawText(text, x + paint.textSize / 2, y.toFloat(), paint)
            paint.color = color
        }
    }

    /** The token being typed runs from the last terminator (or chip) to the next one. */
    private inner class TerminatorTokenizer : MultiAutoCompleteTextView.Tokenizer {
        private fun ends(c: Char) = c in terminators || c == ' '

        override fun findTokenStart(text: CharSequence, cursor: Int): Int {
            var i = cursor
            while (i > 0 && !ends(text[i - 1])) i--
            return i
        }

        override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
            var i = cursor
            while (i < text.length && !ends(text[i])) i++
            return i
        }

        override fun terminateToken(text: CharSequence): CharSequence = "$text "
    }
}
