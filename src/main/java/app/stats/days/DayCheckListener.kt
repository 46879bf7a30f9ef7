/*
 * Turns a user's tick or untick of one day checkbox into an add or remove call on the adapter's
 * controller.
 */
package app.stats.days

import android.widget.CompoundButton

class DayCheckListener(private val adapter: DayPickerAdapter,
                       private val holder: DayPickerAdapter.DayViewHolder) : CompoundButton.OnCheckedChangeListener {

    // Changes made while the holder is being bound are ignored
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // dayName stays null until the holder is first bound.
        if (!holder.updating && holder.dayName != null) {
            if (isChecked) {
                adapter.controller.addDay(holder.dayName!!)
            } else {
                adapter.controller.removeDay(holder.dayName!!)
            }
        }
    }
}
