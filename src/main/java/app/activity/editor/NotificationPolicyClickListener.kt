/*
 * Gates a click on notification-policy access. Without that access, the click opens the system
 * settings screen for granting it. Once access is granted, the click goes to onEndTimeClick on
 * each of the owner's listeners.
 */
package app.activity.editor

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View

class NotificationPolicyClickListener(
    private val owner: ActivityEditorView,
    private val notificationManager: NotificationManager,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!notificationManager.isNotificationPolicyAccessGranted) {
            Intent().apply {
                action = Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                context.startActivity(this)
            }
        } else {
            owner.listeners.forEach { it.onEndTimeClick() }
        }
    }
}
