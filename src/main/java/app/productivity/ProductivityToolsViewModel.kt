/*
 * For as long as the view model lives, it keeps a main-thread coroutine scope, a repository over a
 * Retrofit client and live data for the fetched tools. onCleared cancels the scope, which ends
 * every coroutine started in it.
 */
package app.productivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.retrofit.coroutine.CoroutineCallAdapterFactory
import com.melrotor.timetable.R
import com.melrotor.timetable.api.ProductivityToolsApi
import com.melrotor.timetable.api.ProductivityToolsRepository
import com.melrotor.timetable.api.ProductivityToolsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * SupervisorJob keeps one failed child coroutine from cancelling the others in the scope. Retrofit
 * requires the base URL string to end with a slash. The coroutine adapter lets API methods return
 * Deferred.
 */
class ProductivityToolsViewModel(application: Application) : AndroidViewModel(application) {
    /** Cancelled with the view model. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The server is set by the string productivity_tools_base_url. */
    val repository = ProductivityToolsRepository(
        Retrofit.Builder()
            .baseUrl(application.getString(R.string.productivity_tools_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(ProductivityToolsApi::class.java))

    /** null once a fetch failed. */
    val productivityTools = MutableLiveData<ProductivityToolsResponse>()

    override fun onCleared() {
        scope.cancel()
    }
}
