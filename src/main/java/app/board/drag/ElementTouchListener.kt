/*
 * Stores each touch-down y on the view holder and never consumes events, so click and long-click
 * handling still run.
 */
package app.board.drag

import android.view.MotionEvent
import android.view.View

internal class ElementTouchListener(private val mvc: ElementViewMvc) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_DOWN) {
            mvc.touchY = event.getY(0)
            false
        } else {
            false
        }
    }

}
