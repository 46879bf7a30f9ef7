/*
 * Handles a pick from the activity label's suggestion dropdown. It notifies each listener through
 * onStartTimeClick and clears focus from the label layout. Then, for a row tagged with an
 * AutocompleteItem, it writes that item's label into the field and passes the item to
 * onSuggestionSelected.
 */
package app.activity.editor

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.adapter.AutocompleteActivityAdapter.AutocompleteItem
import com.melrotor.timetable.R
import com.google.android.material.textfield.TextInputLayout

class SuggestionClickListener(
    private val owner: ActivityEditorView,
    private val rootView: View
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // This fires on every item click, before the row's tag is checked, so it runs even when no
        // suggestion is applied.
        owner.listeners.forEach { it.onStartTimeClick() }
        rootView.findViewById<TextInputLayout>(R.id.text_input_layout_activity_label).clearFocus()
        // Only rows tagged with an AutocompleteItem fill the label and reach onSuggestionSelected. A
        // null view or another tag stops here.
        view?.tag?.let {
            if (it is AutocompleteItem) {
                rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).
                    setText(it.label)
                owner.listeners.forEach { listener ->
                    listener.onSuggestionSelected(it)
                }
            }
        }
    }
}
