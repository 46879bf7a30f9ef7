/*
 * Retrofit interface for the productivity tools endpoint; the call returns a Deferred response
 * that a coroutine awaits.
 */
package com.melrotor.timetable.api

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ProductivityToolsApi {
    /** lang: the device locales joined by '@', e.g. "en_US@fr_FR". */
    @GET("productivity_tools")
    fun getProductivityToolsAsync(@Query("lang") lang: String): Deferred<Response<ProductivityToolsResponse>>
}
