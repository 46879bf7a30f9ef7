package app.widget

import android.content.Context
import app.data.join.getWeeksWithActivities
import java.util.concurrent.Callable

/**
 * Computes the rotated weeks with their activities when call() runs, on whichever thread
 * invokes it.
 */
class ContextLoader(val context: Context) : Callable<Any> {
    override fun call(): Any = getWeeksWithActivities(context)

}
