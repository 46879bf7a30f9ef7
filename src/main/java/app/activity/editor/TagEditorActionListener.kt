package app.activity.editor

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView

class TagEditorActionListener(
    private val owner: ActivityEditorView,
    private val rootView: View
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Matches an action id equal to the tag field's own imeOptions, or an Enter press. Only
        // the down event counts, so the matching up event returns false.
        return if (actionId == rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).imeOptions ||
                ( event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER )) {
            // The chip count from before chipifying is compared with the count after it to tell whether a
            // chip was added.
            val size = rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipValues.size
            owner.rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipifyAllUnterminatedTokens()
            owner.notifyTagsChanged()
            // No new chip was created, so move on to the room field
            if (rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipValues.size == size) {
                rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).clearFocus()
                rootView.findViewById<EditText>(R.id.edit_text_room).requestFocus()
            }
            true
        } else false
    }
}
