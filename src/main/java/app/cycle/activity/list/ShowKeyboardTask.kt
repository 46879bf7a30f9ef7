/*
 * Runnable that shows the soft keyboard for an activity row's label field.
 */
package app.cycle.activity.list

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.melrotor.timetable.R

class ShowKeyboardTask internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity): Runnable {
    override fun run() {
        // Closes the label's suggestion dropdown before the keyboard is requested.
        holder.itemView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).dismissDropDown()
        // If the label view has no context, no keyboard is requested.
        holder.itemView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).context?.let { it ->
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(holder.itemView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label), InputMethodManager.SHOW_FORCED)
        }
        // Clears the flag that DelayedRefreshTask sets, after the keyboard request has been made.
        holder.adapter.activityAdded = false
    }
}
