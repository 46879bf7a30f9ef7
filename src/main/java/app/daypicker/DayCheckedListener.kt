/*
 * Forwards a user's check change on one day's checkbox to the adapter's controller, adding or
 * removing that holder's day. Changes made while the holder is binding are ignored.
 */
package app.daypicker

import android.widget.CompoundButton

class DayCheckedListener(
    private val adapter: DayAdapter,
    private val holder: DayAdapter.DayViewHolder) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (!holder.bound) {
            when (isChecked) {
                true -> adapter.controller.addDay(holder.dayValue)
                false -> adapter.controller.removeDay(holder.dayValue)
            }
        }
    }
}
