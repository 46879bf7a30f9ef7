/*
 * Handles submit on the tag field by saving the tags. If no new chip resulted, it moves focus on
 * to the room field. A submit is either an action id equal to the tag field's imeOptions or an
 * Enter key-down event.
 */
package app.cycle.activity.list

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView

class TagSubmitListener internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity) : TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val nacho = holder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag)
        if ((actionId == nacho.imeOptions) ||
            (event?.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER)) {

            val nacho =holder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag)
            // Comparing chip counts before and after saving shows whether the submit created a
            // tag. For example, 3 before and 3 after means nothing was added, so focus advances.
            val before = nacho.chipValues.size
            holder.saveTags(holder)
            val after = holder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipValues.size
            if(after==before) {
                holder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).clearFocus()
                holder.itemView.findViewById<EditText>(R.id.edit_text_room).requestFocus()
            }

            return true
        }
        return false
    }
}
