/*
 * Toggles the whole selection: it clears the set when all seven days are chosen and otherwise
 * selects every day. It then saves the selection, rebinds the day list and updates the button
 * label.
 */
package app.daypicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

class SelectAllClickListener(
    private val owner: DayPickerDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (owner.selectedDays?.size == 7) {
            owner.selectedDays?.clear()
        } else {
            // Replaces the set with all seven DAY_OF_WEEK values, 1 to 7.
            owner.selectedDays = HashSet(arrayOf(2, 3, 4, 5, 6, 7, 1).asList())
        }
        owner.saveSelectedDays()
        // Rebinding re-reads isDaySelected, and the bound flag keeps these updates from calling
        // addDay or removeDay.
        owner.dialog?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        owner.updateAllButton()
    }
}
