/*
 * RxJava consumer that takes an array of weeks and passes it, with the widget arguments captured
 * at construction, to the provider's updateWidget.
 */
package app.widget

import io.reactivex.functions.Consumer
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Context
import app.data.join.Week
import com.melrotor.timetable.widget.daily.TimetableAppWidgetProvider
import java.util.Calendar

class WidgetUpdateCallback(
    private val provider: TimetableAppWidgetProvider,
    private val context: Context,
    private val scheduler: JobScheduler,
    private val manager: AppWidgetManager?,
    private val appWidgetIds: IntArray?,
    private val calendar: Calendar
) : Consumer<Array<Week>> {

    /**
     * Each emission triggers a full updateWidget call with the fixed flag true and the same
     * calendar instance.
     */
    override fun accept(weeks: Array<Week>) {
        provider.updateWidget(
            context, scheduler, manager, appWidgetIds, true, calendar, weeks
        )
    }

}
