/*
 * Shows a multi-choice AlertDialog built from two string lists that newInstance puts in the
 * arguments Bundle: all labels, and the ones to check at first. A BooleanArray tracks the checks,
 * and the OK button turns it into the list of checked labels sent to every registered listener;
 * Cancel reports nothing.
 */
package app.core.timetable.screens.elements.picker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

/**
 * Checklist of labels; the checked ones are reported as the filtered elements.
 */
class ElementPickerDialog : ListenerFragment<ElementPickerDialog.Listener>() {

    interface Listener {
        fun onElementsSelected(filteredElements: ArrayList<String>)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was not created through newInstance; a missing
        // list becomes empty.
        val elements = requireArguments().getStringArrayList(ARG_ELEMENTS) ?: ArrayList()
        val selected = requireArguments().getStringArrayList(ARG_SELECTED) ?: ArrayList()
        // A label starts checked when it appears in selected, so elements [A, B, C] with selected
        // [B] check only index 1.
        val checked = BooleanArray(elements.size) { selected.contains(elements[it]) }
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.filter_elements)
                .setMultiChoiceItems(elements.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val result = ArrayList(elements.filterIndexed { index, _ -> checked[index] })
                    listeners.forEach { it.onElementsSelected(result) }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    companion object {
        private const val ARG_ELEMENTS = "arg_elements"
        private const val ARG_SELECTED = "arg_selected"

        @JvmStatic
        fun newInstance(elements: ArrayList<String>, selected: ArrayList<String>) = ElementPickerDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(ARG_ELEMENTS, elements)
                putStringArrayList(ARG_SELECTED, selected)
            }
        }
    }
}
