package app.ui.base

import androidx.fragment.app.DialogFragment
import java.util.Collections

/**
 * Keeps a deduplicated listener set; subclasses may only read it.
 */
abstract class ListenerFragment<T> : DialogFragment() {
    private val listeners = HashSet<T>()

    protected fun getListeners(): Set<T> {
        return Collections.unmodifiableSet(listeners)
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, so the hook sees a started fragment.
        onListenersReady()
    }

    /**
     * Called at the end of onStart.
     */
    protected open fun onListenersReady() {}
}
