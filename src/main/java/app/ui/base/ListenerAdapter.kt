package app.ui.base

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a deduplicated listener set that subclasses and their hosts use.
 */
abstract class ListenerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val listeners = HashSet<T>()

    fun getListeners(): MutableSet<T> = listeners
}
