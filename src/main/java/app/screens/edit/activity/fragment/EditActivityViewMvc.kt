/*
 * Reuses the EditActivityView layout and only supplies the screen title from the edit_activity
 * string, giving an empty title if the lookup returns null.
 */
package app.screens.edit.activity.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.editactivity.EditActivityView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R

class EditActivityViewMvc : EditActivityView
{
    constructor(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            viewMvcFactory: ViewHolderFactory)
    :
            super(
                    inflater,
                    parent,
                    viewMvcFactory)

    override val title: String
        get() = getString(R.string.edit_activity).orEmpty()
}
