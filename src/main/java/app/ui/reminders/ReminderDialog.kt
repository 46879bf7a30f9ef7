/*
 * Asks the user whether to turn reminders on. A yes stores the flag in default shared preferences,
 * queues a cache-clearing action on the background executor and tells every registered listener. A
 * no only dismisses the dialog.
 */
package app.ui.reminders

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.data.ClearDatabaseCacheAction
import app.ui.base.ListenerFragment
import app.util.BackgroundExecutor
import app.util.InvokeRunnable
import com.melrotor.timetable.R

class ReminderDialog : ListenerFragment<ReminderDialog.ReminderListener>() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.enable_reminders)
        dialogBuilder.setPositiveButton(
            R.string.yes,
            DialogInterface.OnClickListener { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reminders_enabled", true).apply()
                // Context is read once into a local and null-checked because the click can arrive
                // after the fragment has lost its context; without one the cache clear is skipped,
                // but listeners are still told.
                val currentContext = context
                if (currentContext != null) {
                    BackgroundExecutor.executor.execute(InvokeRunnable(ClearDatabaseCacheAction(currentContext)))
                }
                for (listener in listeners) {
                    listener.onRemindersEnabled()
                }
            }
        )
        dialogBuilder.setNegativeButton(R.string.no, null)
        return dialogBuilder.create()
    }

    override fun onListenersReady() {}

    override fun onStart() {
        super.onStart()
    }

    interface ReminderListener {
        fun onRemindersEnabled()
    }
}
