/*
 * Click handler for an activity row's do-not-disturb button. Without notification policy access,
 * it opens the system settings screen where access can be granted and changes nothing. With
 * access, it sets the activity's reminder flag to the opposite of its current do-not-disturb
 * state. It then rewrites the button text using the controller's formatting.
 */
package app.cycle.activity.list

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.melrotor.timetable.R

class DoNotDisturbClickListener internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity,
                                                     private val notificationManager: NotificationManager,
                                                     private val context: Context) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (!notificationManager.isNotificationPolicyAccessGranted) {
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            context.startActivity(intent)
        }else {
            // If no activity is bound to the row, the click does nothing.
            holder.activity?.let { activity ->
                activity.setReminderActive(!activity.isDoNotDisturb())
                holder.itemView.findViewById<Button>(R.id.button_do_not_disturb).text = holder.adapter.controller.formatDoNotDisturb(activity)
            }
        }
    }
}
