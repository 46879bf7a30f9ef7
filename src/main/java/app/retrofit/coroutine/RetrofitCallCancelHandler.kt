package app.retrofit.coroutine

import kotlinx.coroutines.CompletableDeferred

/**
 * Cancels [call] when [continuation] is cancelled
 */
internal class RetrofitCallCancelHandler(
    private val continuation: CompletableDeferred<*>,
    private val call: retrofit2.Call<*>
) : (Throwable?) -> Unit {
    /**
     * The throwable argument is ignored. Only the deferred's cancelled state decides whether the
     * network call is stopped.
     */
    override fun invoke(throwable: Throwable?) {
        if (continuation.isCancelled)
            call.cancel()
    }
}
