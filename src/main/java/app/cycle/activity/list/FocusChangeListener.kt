/*
 * Saves the row's tags whenever the watched view gains or loses focus.
 */
package app.cycle.activity.list

import android.view.View

class FocusChangeListener internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity) : View.OnFocusChangeListener{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        holder.saveTags(holder)
    }
}
