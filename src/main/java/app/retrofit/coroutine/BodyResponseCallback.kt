package app.retrofit.coroutine

import kotlinx.coroutines.CompletableDeferred
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Returns body on success responses, and throw an [HttpException] otherwise
 */
internal class BodyResponseCallback(
    private val continuation: CompletableDeferred<Any>
) : Callback<Any> {

    override fun onResponse(call: retrofit2.Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            // A successful response with no body completes with NullPointerException.
            val body = response.body()
            if (body == null) continuation.completeExceptionally(NullPointerException("Response body is null"))
            else continuation.complete(body)
        } else {
            // Non-2xx responses complete with HttpException carrying the response.
            continuation.completeExceptionally(HttpException(response))
        }
    }

    override fun onFailure(call: retrofit2.Call<Any>, throwable: Throwable) {
        continuation.completeExceptionally(throwable)
    }
}
