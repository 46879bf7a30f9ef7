/*
 * Applies a tapped autocomplete suggestion to the row's activity and refreshes that row.
 */
package app.cycle.activity.list

import android.view.View
import android.widget.AdapterView
import app.adapter.AutocompleteActivityAdapter

class SuggestionClickListener internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity):
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Halves the row position to index the controller's activity list, so positions 4 and 5
        // both select entry 2.
        val activity = holder.adapter.controller.getCycleActivities()[holder.adapterPosition/2]
        val autocompleteItem = view.tag as? AutocompleteActivityAdapter.AutocompleteItem

        // Taps on views whose tag is not an autocomplete item are ignored.
        if(autocompleteItem!=null) {
            holder.adapter.controller.applySuggestion(activity, autocompleteItem)
            holder.adapter.refreshPosition(holder.adapterPosition)
        }
    }
}
