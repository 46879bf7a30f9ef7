/*
 * Turns on priority-only Do Not Disturb and flags the change as the app's own in
 * DoNotDisturbManager.
 */
package app.timetable.core.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.util.DoNotDisturbManager

object DoNotDisturbHelper {
    /**
     * Switches Do Not Disturb on (priority only) when the app has policy access, marking it as the app's doing.
     */
    fun turnOnDoNotDisturb(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Does nothing below API 23 or without policy access; setInterruptionFilter throws
        // SecurityException without that access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted) {
            // Locking keeps the flag and the filter change together for code that locks the same
            // object.
            synchronized(DoNotDisturbManager) {
                DoNotDisturbManager.turningOnComeFromTheApp = true
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
            }
        }
    }
}
