/*
 * Handles a row check box change by writing the checked state onto the holder's item, then
 * rebinding the row against the adapter's dummyElement.
 */
package app.timetable.similar

import android.widget.CompoundButton

class SimilarCheckListener(
    private val adapter: SimilarActivitiesAdapter,
    private val viewModel: SimilarActivitiesAdapter.SimilarActivityViewHolder) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Protect from changing the value by updating views
        if (viewModel.updating) return



        viewModel.item?.let {
            it.selected = isChecked

            // Checking merges originalSelectedFields into selectedFields; unchecking leaves the
            // field list as it is.
            if (isChecked) {
                it.selectedFields?.let { fields ->
                    fields.addAll(it.originalSelectedFields ?: ArrayList())
                }
            }
        }
        viewModel.item?.let { viewModel.bind(adapter.dummyElement, it) }
    }

}
