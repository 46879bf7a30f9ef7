package app.timetable.main

import android.content.Intent
import android.widget.CompoundButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

/**
 * Drawer switches: 0 stores the reminders setting and announces it, 1 stores the dark theme
 * setting (its palette is read at the next start).
 */
class CheckedChangeHandler(private val id: Int, private val activity: BaseMainActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        if (id == 0) {
            preferences.putBoolean("reminders_enabled", isChecked).apply()
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("INTENT_ACTION_REMINDERS_ACTIVATE_OR_DISABLED"))
        } else {
            preferences.putBoolean("dark_theme", isChecked).apply()
        }
    }
}
