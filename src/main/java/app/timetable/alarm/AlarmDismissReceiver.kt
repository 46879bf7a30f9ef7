/*
 * On any broadcast it marks the given AlarmActivity dismissed and finishes it, ignoring the
 * intent's contents.
 */
package app.timetable.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melrotor.timetable.screens.AlarmActivity

internal class AlarmDismissReceiver(private val activity: AlarmActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        activity.isDismissed = true
        activity.finish()
    }
}
