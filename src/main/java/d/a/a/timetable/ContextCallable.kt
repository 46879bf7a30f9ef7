package d.a.a.timetable

import android.content.Context
import app.data.join.Week
import app.data.join.getThreeWeeks
import java.util.concurrent.Callable

/**
 * Loads three weeks with the given context.
 */
class ContextCallable(private val context: Context): Callable<Array<Week>> {

	override fun call(): Array<Week> {
		return getThreeWeeks(context)
	}

}
