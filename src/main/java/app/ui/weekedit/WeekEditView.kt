/*
 * Builds the add-or-edit week screen, forwarding label edits, color and FAB clicks and toolbar
 * up-navigation to every registered WeekEditListener. The screen starts with the form hidden
 * behind a progress indicator. It stays hidden until WeekFormUpdater fills in the loaded week and
 * swaps the visibilities back.
 */
package app.ui.weekedit

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.ListenerBaseView
import app.ui.base.ToolbarView
import app.util.setDebouncedClickListener
import app.util.SimpleTextWatcher
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import kotlinx.android.synthetic.main.layout_week_add_or_edit.view.*

class WeekEditView
constructor(
        viewMvcFactory: ViewHolderFactory,
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        isEdit: Boolean
): ListenerBaseView<WeekEditView.WeekEditListener>() {

    init {
        rootView = layoutInflater.inflate(R.layout.layout_week_add_or_edit, null, false)
        // Fires after every edit, so listeners get the whole current label each time, not only the
        // final value.
        rootView.edit_text_label.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(p0: Editable?) {
                for (listener in listeners) {
                    listener.onLabelChanged(p0.toString())
                }
            }
        })
        rootView.edit_text_label.requestFocus()
        rootView.button_color.setDebouncedClickListener {
            for (listener in listeners) {
                listener.onColorClicked()
            }
        }
        showProgress()
        val toolbarViewHolder: ToolbarView = viewMvcFactory.createToolbarHolder(rootView.toolbar)
        // isEdit only picks the toolbar title; the rest of the layout is the same for adding and
        // editing.
        if (isEdit) {
            toolbarViewHolder.setTitle(getString(R.string.edit_week))
        } else {
            toolbarViewHolder.setTitle(getString(R.string.add_week))
        }
        toolbarViewHolder.setNavigateUpListener(ToolbarBackListener(this))
        rootView.toolbar.addView(toolbarViewHolder.rootView)
        showProgress()
        rootView.fab.setDebouncedClickListener {
            for (listener in listeners) {
                listener.onFabClicked()
            }
        }
    }

    // Hides the form and shows the spinner; WeekFormUpdater does the reverse switch.
    fun showProgress() {
        rootView.content.visibility = View.GONE
        rootView.progress_circular.visibility = View.VISIBLE
    }

    interface WeekEditListener {
        fun onLabelChanged(label: String)
        fun onColorClicked()
        fun onFabClicked()
        fun onBackClicked()
    }
}
