/*
 * Pools HourBlockView instances in a shared list guarded by a lock on that list. obtain hands out
 * a pooled view, or inflates a new one if the pool is empty, and attaches the given listener.
 * recycle strips the view's listeners before putting it back.
 */
package app.timetable.hourblock

import android.content.res.Resources
import android.view.LayoutInflater

// Keeps hour block views around so they can be reused instead of inflated again.
object HourBlockPool {
    val pool = ArrayList<HourBlockView>()
    var theme: Resources.Theme? = null

    fun obtain(
        listener: HourBlockView.HourClickListener?,
        layoutInflater: LayoutInflater
    ): HourBlockView {
        synchronized(pool) {
            // Views are taken from the front of the list, so the earliest recycled view is reused
            // first.
            val hourBlockView = if (pool.size > 0) {
                pool.removeAt(0)
            } else {
                HourBlockView(layoutInflater)
            }
            if (listener != null) {
                hourBlockView.addListener(listener)
            }
            return hourBlockView
        }
    }

    fun recycle(view: HourBlockView) {
        synchronized(pool) {
            for (listenerToUnRegister in view.listeners) {
                view.removeListener(listenerToUnRegister)
            }
            pool.add(view)
        }
    }
}
