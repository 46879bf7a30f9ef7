/*
 * A dialog fragment lets the user pick PDF or image output. It builds an AlertDialog from a layout
 * and shows it. It then wires the layout's two buttons so that each tells every registered
 * listener the chosen format and closes the dialog.
 */
package app.printable.configuration.format

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import app.util.setDebouncedClickListener
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

class FormatPickerDialog : ListenerFragment<FormatPickerDialog.Listener>() {

    interface Listener {
        fun onFormatSelected(format: Format)
    }

    override fun onListenersReady() {
    }

    companion object {
        /**
         * The value 0 is exposed as a default index for callers; nothing in this class reads it.
         */
        const val defaultIndex: Int = 0
    }

    enum class Format {
        PDF, IMAGE;

        companion object
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.dialog_format_title)
            setView(R.layout.dialog_fragment_format_picker)
            // With a null listener, the cancel button only dismisses the dialog.
            setNegativeButton(android.R.string.cancel, null)
        }.let {
            val dialog = it.create()
            // The dialog is shown before the buttons are looked up, because an AlertDialog
            // installs the view passed to setView only when it is created; looking up earlier
            // would find nothing.
            dialog.show()
            dialog.findViewById<Button>(R.id.button_pdf).setDebouncedClickListener {
                listeners.forEach {
                    it.onFormatSelected(Format.PDF)
                }

                dismiss()
            }
            dialog.findViewById<Button>(R.id.button_image).setDebouncedClickListener {
                listeners.forEach {
                    it.onFormatSelected(Format.IMAGE)
                }

                dismiss()
            }
            return dialog
        }
    }
}
