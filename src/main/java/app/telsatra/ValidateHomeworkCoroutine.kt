/*
 * Checks that the view model's homework has a non-blank subject and a chosen due date, then on the
 * main thread gives listeners either the full error list or a pass.
 */
package app.telsatra

import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ValidateHomeworkCoroutine(
    private val viewModel: TelsaTraViewModel
) {
    operator fun invoke() {
        val errorsList = ArrayList<TelsaTraViewModel.ValidationError>()
        // A subject made only of whitespace counts as missing, because it is trimmed first.
        if (viewModel.homework.subject.trim().isEmpty())
            errorsList.add(TelsaTraViewModel.ValidationError.NO_SUBJECT)
        // A due date of Date(1) means that none has been chosen yet
        if (viewModel.homework.dueDate.time == Date(1).time)
            errorsList.add(TelsaTraViewModel.ValidationError.NO_DUE_DATE)
        GlobalScope.launch(Dispatchers.Main) {
            if (errorsList.size > 0)
                viewModel.getListeners().forEach {
                    it.showValidationErrors(errorsList)
                }
            else viewModel.getListeners().forEach { it.onValidationPassed() }
        }
    }
}
