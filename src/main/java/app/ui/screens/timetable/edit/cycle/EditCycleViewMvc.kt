/*
 * Reuses the edit-activity view for cycles and only overrides the title, which comes from the
 * edit_activity string and becomes empty when the lookup gives null.
 */
package app.ui.screens.timetable.edit.cycle

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.editactivity.EditActivityView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R

class EditCycleViewMvc(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    viewMvcFactory: ViewHolderFactory
) : EditActivityView(inflater, parent, viewMvcFactory) {

    override val title: String
        get() {
            return getString(R.string.edit_activity).orEmpty()
        }
}
