/*
 * Cancels the Retrofit call once the deferred is cancelled, ignoring the throwable it receives.
 */
package app.retrofit.coroutine

import kotlinx.coroutines.CompletableDeferred

internal class CallCancelHandler(
    private val continuation: CompletableDeferred<*>,
    private val call: retrofit2.Call<*>
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        if (continuation.isCancelled)
            call.cancel()
    }
}
