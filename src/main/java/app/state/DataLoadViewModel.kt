/*
 * Tracks a load state and a set of listeners, which are told on the main thread once data has
 * loaded. Subclasses start the load and call notifyDataLoaded.
 */
package app.state

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel

abstract class DataLoadViewModel<L : DataLoadViewModel.Listener> : ViewModel() {
    /**
     * A set, so adding the same listener twice registers it once; listeners stay here until
     * removeListener.
     */
    @JvmField val listeners = HashSet<L>()

    var state = LoadState.INITIALIZED

    val isLoaded: Boolean
        get() = state == LoadState.LOADED

    fun setLoadState(loadState: LoadState) {
        state = loadState
    }

    fun getListeners(): Set<L> = listeners

    fun addListener(listener: L) {
        listeners.add(listener)
    }

    fun removeListener(listener: L) {
        listeners.remove(listener)
    }

    // Listeners update views, so they are told on the main thread.
    fun notifyDataLoaded() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { notifyDataLoaded() }
            return
        }
        // Iterates over a copy, so a listener may remove itself during onDataLoaded.
        listeners.toList().forEach { it.onDataLoaded() }
    }

    enum class LoadState { INITIALIZED, LOADING, LOADED }

    interface Listener {
        fun onDataLoaded()
    }
}
