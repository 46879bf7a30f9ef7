/*
 * Opens a date picker seeded with the homework's current due date, with dates before today
 * blocked. The chosen date is handled by DueDateSetListener.
 */
package app.telsatra

import android.app.DatePickerDialog
import android.view.View
import java.util.Calendar
import java.util.Date

internal class DueDateClickHandler(private val view: TelsaTraViewMvc) : (View) -> Unit{
  override fun invoke(clickedView: View) {
    Calendar.getInstance().apply {
      time = view.mTelsaTraViewModel.homework.dueDate
    }.let {
      // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
      DatePickerDialog(view.context, DueDateSetListener(view),
          it.get(Calendar.YEAR),
          it.get(Calendar.MONTH),
          it.get(Calendar.DAY_OF_MONTH)).also { datePickerDialog ->
        datePickerDialog.datePicker.minDate = Date().time
        datePickerDialog.show()
      }
    }
  }

}
