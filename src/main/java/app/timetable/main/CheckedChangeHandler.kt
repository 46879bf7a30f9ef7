/*
 * Handles two switches. One saves the reminders preference and sends an in-app broadcast. The
 * other saves the theme preference, swaps the colour palette and recreates the activity.
 */
package app.timetable.main

import android.content.Intent
import android.graphics.Color
import android.widget.CompoundButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.util.IntegerListHolder
import com.melrotor.timetable.R

/**
 * Drawer switches: 0 stores the reminders setting and announces it, 1 stores the dark theme
 * setting and brings the screen back in its palette.
 */
class CheckedChangeHandler(private val id: Int, private val activity: BaseMainActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        if (id == 0) {
            // apply writes the preference in the background.
            preferences.putBoolean("reminders_enabled", isChecked).apply()
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("INTENT_ACTION_REMINDERS_ACTIVATE_OR_DISABLED"))
        } else {
            preferences.putBoolean("dark_theme", isChecked).apply()
            // The palette is swapped before recreate, so the new screen is drawn with it. Each
            // entry must be a colour string that Color.parseColor accepts.
            IntegerListHolder.integerList = activity.resources.getStringArray(if (isChecked) R.array.dark_colors else R.array.colors).map { Color.parseColor(it) }
            activity.recreate()
        }
    }
}
