/*
 * Copies edited text into the bound activity's label.
 */
package app.cycle.activity.list

import android.text.Editable
import android.text.TextWatcher

class TitleWatcher internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Skipped while the holder is binding, so text put into the field during binding is not
        // written back as a label change.
        if (!holder.binding){
            holder.activity?.setLabel(s.toString())
        }
    }
}
