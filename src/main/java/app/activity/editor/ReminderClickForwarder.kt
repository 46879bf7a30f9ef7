package app.activity.editor

import android.view.View

/**
 * Any click reaches every listener as onReminderClick.
 */
class ReminderClickForwarder(private val owner: ActivityEditorView) : (View) -> Unit {

    override fun invoke(p1: View) {
        owner.listeners.forEach { it.onReminderClick() }
    }
}
