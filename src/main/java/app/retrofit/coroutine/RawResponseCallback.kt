/*
 * Completes the deferred with the raw Response whatever its HTTP status. Only transport failures
 * complete it exceptionally.
 */
package app.retrofit.coroutine

import kotlinx.coroutines.CompletableDeferred
import retrofit2.Callback
import retrofit2.Response

/**
 * Returns raw response in [Callback]
 */
internal class RawResponseCallback(
    private val continuation: CompletableDeferred<Response<Any>>
) : Callback<Any> {

    /**
     * Error statuses are kept here and left to the caller to inspect.
     */
    override fun onResponse(call: retrofit2.Call<Any>, response: Response<Any>) {
        continuation.complete(response)
    }

    override fun onFailure(call: retrofit2.Call<Any>, throwable: Throwable) {
        continuation.completeExceptionally(throwable)
    }
}
