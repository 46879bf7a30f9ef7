/*
 * Computes a value once from the first argument given, caches it and drops the creator; later
 * arguments are ignored.
 */
package app.util

open class LazyValue<T, A>(private var creator: ((A) -> T)?) {

    @Volatile
    private var cachedValue: T? = null

    fun getValue(a: A): T {
        cachedValue?.let {
            return it
        }

        // Rechecks under the lock so that two threads racing past the volatile read cannot both
        // run creator.
        synchronized(this) {
            return cachedValue
                    ?: creator!!(a).also {
                        cachedValue = it
                        creator = null
                    }
        }
    }
}
