/*
 * Adds listener registration to BaseView through a HashSet, so registering the same listener twice
 * keeps one entry.
 */
package app.ui.base

abstract class ListenerBaseView<T> : BaseView(), ListenerRegistry<T> {
    @JvmField val listeners = HashSet<T>()

    fun getListeners(): MutableSet<T> = listeners

    override fun addListener(listener: T) {
        listeners.add(listener)
    }

    override fun removeListener(listener: T) {
        listeners.remove(listener)
    }
}
