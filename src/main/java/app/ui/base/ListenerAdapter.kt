package app.ui.base

import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * Keeps a deduplicated listener set that subclasses may only read.
 */
abstract class ListenerAdapter<T, U : RecyclerView.ViewHolder> : RecyclerView.Adapter<U>() {
    private val listeners = HashSet<T>()

    protected fun getListeners(): Set<T> {
        return Collections.unmodifiableSet(listeners)
    }
}
