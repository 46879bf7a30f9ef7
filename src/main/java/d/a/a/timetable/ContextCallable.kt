package d.a.a.timetable

import android.content.Context
import app.data.join.getThreeWeeks
import java.util.concurrent.Callable

/**
 * Loads three weeks with the given context; result typed as Any.
 */
class ContextCallable(private val context: Context): Callable<Any> {

	override fun call(): Any {
		return getThreeWeeks(context)
	}

}
