/*
 * Wraps a click callback so clicks arriving within intervalMillis of the last accepted click are
 * dropped; the extension installs it with a one-second gap.
 */
package app.util

import android.os.SystemClock
import android.view.View

class ThrottledClickListener(
        private val intervalMillis: Long,
        val listener: (View) -> Unit
) : View.OnClickListener {

    // Starts one interval back, so the first click always passes.
    private var lastClickTime = -intervalMillis

    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so changes to the wall clock do not block or release
        // clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis)
            return
        lastClickTime = SystemClock.elapsedRealtime()
        listener(v)
    }
}

fun View.setDebouncedClickListener(listener: (View) -> Unit) {
    setOnClickListener(ThrottledClickListener(1000L, listener))
}
