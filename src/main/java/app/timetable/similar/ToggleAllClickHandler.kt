/*
 * Sets every row of the dialog's adapter to the same state, then redraws the list and relabels the
 * button.
 */
package app.timetable.similar

import android.view.View

class ToggleAllClickHandler(val fragment: UpdateSimilarDialog) : (View) -> Unit {

    override fun invoke(it: View) {
        val adapter = fragment.adapter
        if (adapter != null) {
            // If hasSelectedItems reports true, every row is cleared; otherwise every row is
            // selected.
            if (adapter.hasSelectedItems()) {

                adapter.similarActivities.forEach {
                    it.selected = false
                }
            } else {

                adapter.similarActivities.forEach {
                    it.selected = true
                }
            }

            adapter.notifyDataSetChanged()
        }
        fragment.updateToggleButtonText()
    }
}
