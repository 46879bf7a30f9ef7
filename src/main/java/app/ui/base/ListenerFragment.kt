package app.ui.base

import androidx.fragment.app.DialogFragment

/**
 * Keeps a deduplicated listener set.
 */
abstract class ListenerFragment<T> : DialogFragment() {
    @JvmField val listeners = HashSet<T>()

    fun getListeners(): MutableSet<T> = listeners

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
