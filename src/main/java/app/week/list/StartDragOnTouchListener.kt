/*
 * Starts dragging a week row through the adapter's ItemTouchHelper as soon as a finger touches the
 * row's handle.
 */
package app.week.list

import android.view.MotionEvent
import android.view.View

class StartDragOnTouchListener(
    val adapter: WeekListAdapter,
    val holder: WeekListAdapter.WeekViewHolder,
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            adapter.itemTouchHelper.startDrag(holder)
        }
        // Returning false leaves the event unconsumed for other handlers.
        return false
    }
}
