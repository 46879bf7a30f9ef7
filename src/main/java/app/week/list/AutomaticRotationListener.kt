/*
 * Saves each toggle of a checkbox to the default shared preferences under the automatic week
 * rotation key, written asynchronously through apply.
 */
package app.week.list

import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.preference.PreferenceManager

class AutomaticRotationListener(private val checkBox: CheckBox) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(checkBox.context)
            .edit()
            .putBoolean("is_automatic_week_rotation_enabled", isChecked)
            .apply()
    }
}
