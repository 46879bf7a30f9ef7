/*
 * Builds the intent that opens an editor for a timetable element. The screen class depends on the
 * element's runtime type. The element's lastAlarmTimestamp and the calendar the editor was opened
 * for go in as extras.
 */
package app.screens.edit.activity

import android.content.Context
import android.content.Intent
import app.data.dao.Activity2 as Activity
import app.element.TimetableElement
import app.timetable.alarm.BaseActivity
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.edition.edit.cycle.ActivityEditCycle
import java.util.Calendar

abstract class BaseEditActivity : BaseActivity()
{
    companion object
    {
        fun createIntent(
                context: Context,
                launchedForCalendar: Calendar,
                timetableElement: TimetableElement): Intent
        {
            // An Activity2 instance opens ActivityEditActivity, and any other TimetableElement
            // opens ActivityEditCycle.
            val fragmentClass = if (timetableElement is Activity)
                ActivityEditActivity::class.java
            else
                ActivityEditCycle::class.java

            val intent = Intent(
                    context,
                    fragmentClass)
            intent.putExtra("intent_timetable_element_id",
                    timetableElement.lastAlarmTimestamp)
            // Calendar is Serializable, so this uses the serializable putExtra overload.
            intent.putExtra("intent_launched_for_calendar", launchedForCalendar)

            return intent
        }
    }
}
