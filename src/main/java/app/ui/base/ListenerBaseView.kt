package app.ui.base

import java.util.Collections

/**
 * Backed by a HashSet, so a listener added twice is notified once and removed by a single call.
 */
abstract class ListenerBaseView<T> : BaseView(), ListenerRegistry<T> {
    private val listeners = HashSet<T>()

    /**
     * A read-only live view: adding or removing a listener while iterating over it throws.
     */
    protected fun getListeners(): Set<T> {
        return Collections.unmodifiableSet(listeners)
    }

    override fun addListener(listener: T) {
        listeners.add(listener)
    }

    override fun removeListener(listener: T) {
        listeners.remove(listener)
    }
}
