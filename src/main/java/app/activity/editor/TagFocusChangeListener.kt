/*
 * Whenever the watched view gains or loses focus, turns unterminated text in the tag field into
 * chips and then calls owner.notifyTagsChanged.
 */
package app.activity.editor

import android.view.View
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView

class TagFocusChangeListener(private val owner: ActivityEditorView) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        owner.rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipifyAllUnterminatedTokens()
        owner.notifyTagsChanged()
    }
}
