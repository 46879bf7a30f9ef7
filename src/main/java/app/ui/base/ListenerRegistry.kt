/*
 * Contract for adding and removing listeners on something that exposes a root View.
 */
package app.ui.base

interface ListenerRegistry<T> : RootViewProvider {
    fun addListener(listener: T)
    fun removeListener(listener: T)
}
