/*
 * Passes a user's check or uncheck of a week row to the adapter's PickerController, and ignores
 * rows that have no week.
 */
package app.ui.weekpicker

import android.widget.CompoundButton

class WeekCheckListener(
        private val adapter: WeekPickerAdapter,
        private val holder: WeekPickerAdapter.WeekPickerViewHolder
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(checkBox: CompoundButton, isChecked: Boolean) {
        // Changes made while binding the holder are not user selections.
        if (!holder.isBinding) {
            val week = holder.week
            if (week != null) {
                // isChecked picks the call: true adds the week, false removes it.
                if (isChecked) {
                    adapter.controller.onWeekSelected(week)
                } else {
                    adapter.controller.onWeekDeselected(week)
                }
            }
        }
    }
}
