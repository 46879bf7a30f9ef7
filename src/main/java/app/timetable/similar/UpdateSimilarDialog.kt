/*
 * Shows a dialog listing the edit view model's similar activities so the user can pick which to
 * update. onCreateDialog reads the activity-scoped EditActivityViewModel and shows the dialog. It
 * then builds the adapter and wires up the recycler and the all/none button. ToggleAllClickHandler
 * and updateToggleButtonText work on that same adapter and dialog. Pressing OK sends the selected
 * rows to every registered listener.
 */
package app.timetable.similar

import androidx.appcompat.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.screens.edit.activity.fragment.EditActivityViewModel
import app.util.setDebouncedClickListener
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

class UpdateSimilarDialog : ListenerFragment<UpdateSimilarDialog.SelectionListener>() {
    private var dialog: AlertDialog? = null

    /**
     * Null until onCreateDialog succeeds, and it stays null when there is no original activity, so
     * callers null-check it.
     */
    var adapter: SimilarActivitiesAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)

        val activity = activity
        if (activity != null) {
            val viewModel = ViewModelProviders.of(activity).get(EditActivityViewModel::class.java)
            if (viewModel != null) {

                val editedActivity = viewModel.originalActivity
                // Without a view model or original activity, the method falls through to a bare
                // dialog with no title, buttons or list.
                if (editedActivity != null) {

                    builder.setTitle(R.string.update_similar_activities)
                    builder.setView(R.layout.dialog_update_similar_activity)
                    builder.setNegativeButton(android.R.string.cancel, null)
                    builder.setPositiveButton(android.R.string.ok) { _, _ ->
                        for (listener in listeners) {

                            // Rebuilt for each listener from the adapter's selected rows; a null
                            // adapter yields an empty list, never null.
                            var items = ArrayList<SimilarActivitiesAdapter.ActivityUpdate>()
                            adapter?.let {
                                items = ArrayList(it.similarActivities.filter { it.selected })
                            }
                            listener.onSelectionChanged(items)
                        }
                    }

                    val dialog = builder.create()
                    this.dialog = dialog
                    // show() comes before the findViewById calls below, because the dialog's
                    // content view is set up when it is shown.
                    dialog.show()

                    val dummyActivity = viewModel.toEntity()
                    // Only elements for which hasChanged holds are listed, copied into a new
                    // list.
                    val elements = ArrayList(viewModel.similarActivities.filter { viewModel.hasChanged(it) })
                    adapter =
                        SimilarActivitiesAdapter(editedActivity, dummyActivity, elements)
                    val recycler = dialog.findViewById<RecyclerView>(R.id.recycler)!!
                    recycler.adapter = adapter

                    this.dialog?.findViewById<Button>(R.id.button_all)?.setDebouncedClickListener(ToggleAllClickHandler(this))
                    // Sets the first label from the new adapter.
                    updateToggleButtonText()
                    return dialog
                }
            }
        }
        return builder.create()
    }

    /**
     * Reads none while hasSelectedItems is true and all otherwise; nothing happens when the dialog
     * or button is absent.
     */
    fun updateToggleButtonText() {
        if (adapter?.hasSelectedItems() == true) {
            dialog?.findViewById<Button>(R.id.button_all)?.let {
                it.text = getString(R.string.none)
            }
        } else {
            dialog?.findViewById<Button>(R.id.button_all)?.let {
                it.text = getString(R.string.all)
            }
        }
    }

    interface SelectionListener {

        fun onSelectionChanged(selected: ArrayList<SimilarActivitiesAdapter.ActivityUpdate>?)

    }

    companion object {

        const val DEFAULT_FLAGS = 0

        /**
         * Utility method to find [UpdateSimilarDialog] fragment for [FragmentManager].
         *
         * @param fm [FragmentManager] instance.
         * @return found fragment or null.
         */
        fun findFragment(fm: FragmentManager?): UpdateSimilarDialog? {
            // Null when fm is null, when no fragment has that tag, or when the tagged fragment is
            // another type.
            return fm?.findFragmentByTag("FragmentUpdateSimilarActivities") as? UpdateSimilarDialog
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onListenersReady() {

    }
}
