/*
 * Moves focus to the tag field when the user presses Enter or the keyboard's Done action. It
 * returns true in that case, so the text view treats the action as consumed.
 */
package app.activity.editor

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView

class EnterKeyListener(private val rootView: View) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The event may be null, so IME_ACTION_DONE alone is also enough to count as handled.
        val handled = (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE
        if (handled) {
            rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).requestFocus()
        }
        return handled
    }
}
