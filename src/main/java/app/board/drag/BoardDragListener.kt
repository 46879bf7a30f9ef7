/*
 * Turns drag events on the day board into auto-scrolling and drop handling. Position updates set a
 * signed scroll step inside the top or bottom fifth of the scroll view, and start or stop the
 * board's auto-scroll timer. The end of the drag stops that timer and hands the drop work to a
 * background executor.
 */
package app.board.drag

import android.content.Intent
import android.view.DragEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.InvokeRunnable
import app.util.BackgroundExecutor

class BoardDragListener(val board: DayFullViewMvc) : View.OnDragListener {
    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                board.touchY = event.y
                val distance = board.autoScrollDistance.toFloat()
                // Auto-scroll while dragging near the top or bottom edge
                if (event.y < board.scrollView.measuredHeight * 0.2f) {
                    // The step grows toward the edge. With a measured height of 1000 the band is
                    // 200, so y = 50 gives -(1 - 50/200) * distance, which is -30 for a distance
                    // of 40. A y below 0 is clamped, giving the full -distance.
                    board.autoScrollStep = -((1 - event.y.coerceAtLeast(0f) / (board.scrollView.measuredHeight * 0.2f)) * distance).toInt()
                    if (board.autoScrollTimer == null) {
                        board.startAutoScroll()
                    }
                } else if (event.y > board.scrollView.measuredHeight * 0.8f) {
                    // This mirrors the top case: y = 950 with a height of 1000 gives (950 - 800) /
                    // 200 = 0.75 of distance. Here y is clamped to the view's height.
                    board.autoScrollStep = (((event.y.coerceAtMost(board.scrollView.height.toFloat()) - board.scrollView.measuredHeight * 0.8f) / (board.scrollView.measuredHeight * 0.2f)) * distance).toInt()
                    if (board.autoScrollTimer == null) {
                        board.startAutoScroll()
                    }
                } else {
                    board.autoScrollTimer?.cancel()
                    board.autoScrollTimer = null
                }
                board.updateDraggedIndicator(event.y)
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                board.autoScrollTimer?.cancel()
                board.autoScrollTimer = null
                // The alarm is cancelled, the controller reset and the broadcast sent only when
                // the selected element has a cycle; otherwise the task does nothing.
                BackgroundExecutor.executor.execute(InvokeRunnable {
                    board.selectedElementMvc?.cycle?.let {
                        it.cancelAlarm(board.context)
                        board.controller.onViewReset()

                        // Notify that an activity was dropped
                        LocalBroadcastManager.getInstance(board.context).sendBroadcast(Intent().apply {
                            action = "INTENT_ACTION_ACTIVITY_DROPPED"
                        })
                    }
                })
                board.draggedTimeLabel?.animate()?.setDuration(150)?.alpha(0f)
                return true
            }
        }
        // Returning true for every action keeps this view receiving the rest of the drag.
        return true
    }
}
