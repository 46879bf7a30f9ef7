/*
 * Fills the week form with a loaded label and color, then hides the spinner and shows the form,
 * undoing WeekEditView.showProgress.
 */
package app.ui.weekedit

import android.view.View
import kotlinx.android.synthetic.main.layout_week_add_or_edit.view.*

class WeekFormUpdater(
        private val view: WeekEditView,
        private val rootView: View,
        private val label: String,
        private val color: Int
): Runnable {
    override fun run() {
        rootView.edit_text_label.setText(label)
        // Puts the cursor after the last character, e.g. at 6 for a six-letter label.
        rootView.edit_text_label.setSelection(label.length)
        rootView.button_color.setBackgroundColor(color)
        view.rootView.progress_circular.visibility = View.GONE
        view.rootView.content.visibility = View.VISIBLE
    }
}
