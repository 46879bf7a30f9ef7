/*
 * Stores the date chosen in the dialog as the homework's due date. It then refreshes the due-date
 * button's text and reapplies its text appearance.
 */
package app.telsatra

import android.app.DatePickerDialog
import android.widget.Button
import android.widget.DatePicker
import androidx.core.widget.TextViewCompat
import com.melrotor.timetable.R
import java.util.Calendar

internal class DueDateSetListener(private val view: TelsaTraViewMvc) : DatePickerDialog.OnDateSetListener {
  override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
    // The calendar starts from the current moment, so only the year, month and day come from the
    // picker; the time of day stays as now.
    Calendar.getInstance().apply {
      set(Calendar.YEAR, year)
      set(Calendar.MONTH, month)
      set(Calendar.DAY_OF_MONTH, dayOfMonth)
      this@DueDateSetListener.view.mTelsaTraViewModel.homework.dueDate = time
    }
    this@DueDateSetListener.view.updateDueDateButton()
    TextViewCompat.setTextAppearance(
        this@DueDateSetListener.view.rootView.findViewById<Button>(R.id.button_due_date),
        R.style.UncapitalizedButtonBorderless)
  }

}
