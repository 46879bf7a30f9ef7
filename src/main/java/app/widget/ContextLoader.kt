package app.widget

import android.content.Context
import app.data.join.getRotatedWeeks
import java.util.concurrent.Callable

/**
 * Computes the rotated weeks for the given context when call() runs, on whichever thread invokes
 * it.
 */
class ContextLoader(val context: Context) : Callable<Any> {
    override fun call(): Any = getRotatedWeeks(context)

}
