/*
 * Wraps a suspending Retrofit call: a successful response yields its body, which can be null, and
 * any other status becomes an IOException carrying the HTTP code.
 */
package app.api

import retrofit2.Response
import java.io.IOException

open class BaseRepository {
    /**
     * The body of a successful response; any other response throws an IOException with
     * errorMessage.
     */
    suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>, errorMessage: String): T? {
        // Exceptions thrown by call itself, such as network failures, pass through unchanged.
        val response = call()
        if (response.isSuccessful) {
            return response.body()
        }
        throw IOException("$errorMessage: HTTP ${response.code()}")
    }
}
