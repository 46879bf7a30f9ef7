/*
 * Turns a click on any view into onSaveClick on each listener of the owning ActivityEditorView.
 */
package app.activity.editor

import android.view.View

class ActivityClickForwarder(private val owner: ActivityEditorView) : (View) -> Unit {

    override fun invoke(p1: View) {
        owner.listeners.forEach { it.onSaveClick() }
    }
}
