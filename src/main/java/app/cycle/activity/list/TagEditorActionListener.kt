/*
 * Moves focus to the tag field when Enter or the Done action arrives.
 */
package app.cycle.activity.list

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView

class TagEditorActionListener internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity) : TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returns true only when it consumes the action; any other action returns false, so
        // default handling applies.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            holder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).requestFocus()
            return true
        }
        else return false
    }
}
