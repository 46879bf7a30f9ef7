/*
 * Starts the stored service intent when a broadcast arrives, using the constructor's context, then
 * unregisters itself so later broadcasts are not handled.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

@Suppress("DEPRECATION")
class ServiceLaunchReceiver(val context: Context, val intent: Intent) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        this.context.startService(this.intent)
        this.context.unregisterReceiver(this)
    }
}
