/*
 * Turns a Retrofit call into a CompletableDeferred. get inspects the declared return type. The
 * adapter then enqueues the call and completes the Deferred from its callback, with a completion
 * handler tying the Deferred's end to the call.
 */
package app.retrofit.coroutine

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets API methods return Deferred<T> (the body; HttpException on an error status) or
 * Deferred<Response<T>> (every response). Cancelling the Deferred cancels the call.
 */
class CoroutineCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other adapter factories.
        if (getRawType(returnType) != Deferred::class.java) {
            return null
        }
        // A Deferred without a type argument is not a ParameterizedType, and this cast fails for
        // it.
        val inner = getParameterUpperBound(0, returnType as ParameterizedType)
        return if (getRawType(inner) == Response::class.java) {
            // For Deferred<Response<User>>, inner is Response<User>, so the body type is User and
            // raw is true.
            DeferredCallAdapter(getParameterUpperBound(0, inner as ParameterizedType), true)
        } else {
            DeferredCallAdapter(inner, false)
        }
    }

    private class DeferredCallAdapter(private val type: Type, private val raw: Boolean) : CallAdapter<Any, Deferred<Any>> {
        override fun responseType() = type

        @Suppress("UNCHECKED_CAST")
        override fun adapt(call: Call<Any>): Deferred<Any> {
            val deferred = CompletableDeferred<Any>()
            if (raw) {
                deferred.invokeOnCompletion(RetrofitCallCancelHandler(deferred, call))
                call.enqueue(RawResponseCallback(deferred as CompletableDeferred<Response<Any>>))
            } else {
                deferred.invokeOnCompletion(CallCancelHandler(deferred, call))
                call.enqueue(BodyResponseCallback(deferred))
            }
            // Returned at once; it completes only when the enqueued call's callback runs.
            return deferred
        }
    }
}
