/*
 * Fetches productivity tools for a language through the API, returning null when the call fails or
 * throws.
 */
package com.melrotor.timetable.api

import android.util.Log
import app.api.BaseRepository

class ProductivityToolsRepository(private val api: ProductivityToolsApi) : BaseRepository() {

    suspend fun getProductivityTools(lang: String): ProductivityToolsResponse? {
        try {
            return safeApiCall(
                call = { api.getProductivityToolsAsync(lang).await() },
                errorMessage = "Error fetching productivity tools")
        } catch (ex: Exception) {
            // Any exception that escapes safeApiCall is logged here and reaches callers only as
            // null.
            Log.e("getProductivityTools", "getProductivityTools failed", ex)
        }
        return null
    }
}
