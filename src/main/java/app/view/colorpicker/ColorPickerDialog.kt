/*
 * Shows the shared color list as a four-column grid in a dialog fragment and tells every
 * registered ColorSelectedListener which position was picked, then removes itself. Its arguments
 * decide whether swatches are drawn translucent and whether a remove button appears that reports
 * -1 instead of a position. show and findDialog use the same tag, so a dialog added by show can be
 * looked up again through its fragment manager.
 */
package app.view.colorpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.setDebouncedClickListener
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

/**
 * Shows a grid of colors and notifies its listeners about the picked one.
 */
class ColorPickerDialog : ListenerFragment<ColorPickerDialog.ColorSelectedListener>(), ColorAdapter.OnColorSelectedListener {
    companion object {
        private const val DEFAULT_STYLE = 0

        fun findDialog(fragmentManager: FragmentManager?): ColorPickerDialog? {
            return fragmentManager?.findFragmentByTag("FragmentColorPickerDialog") as? ColorPickerDialog
        }
    }

    override fun onColorSelected(colorIndex: Int) {
        // The listeners receive the position in the shared list, not the color value itself.
        val selectedColor = colorIndex
        for (s in getListeners()) {
            s.onColorSelected(selectedColor)
        }
        dismissDialog()
    }

    fun dismissDialog() {
        // If the fragment is not attached to an activity, there is no manager to remove it with,
        // so nothing happens.
        val parentActivity = activity ?: return
        val fragmentManager = parentActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(this@ColorPickerDialog)
        transaction.commit()
    }

    fun show(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // A committed transaction runs later, so findDialog may not find this fragment until the
        // transaction has executed.
        transaction.add(DEFAULT_STYLE, this@ColorPickerDialog, "FragmentColorPickerDialog")
        transaction.commit()
    }

    override fun onListenersReady() {}

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        /** inflate a new layout from the resources  */
        val view = inflater.inflate(R.layout.activity_color_selection, container)
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(activity, 4)
        // Null arguments or an absent flag both mean opaque swatches.
        view.findViewById<RecyclerView>(R.id.recycler).adapter = ColorAdapter(this, arguments?.getBoolean("arg_with_transparency") ?: false)

        val arguments = arguments
        // Without the flag, the remove button keeps the visibility set in the layout.
        if (arguments != null && arguments.getBoolean("arg_with_remove_button")) { // if remove button should be shown
            val removeButton = view.findViewById<Button>(R.id.button_remove)
            removeButton.setDebouncedClickListener {
                /** when "remove" button is clicked, the received color is -1  */
                val selectedColor = -1
                for (s in getListeners()) {
                    s.onColorSelected(selectedColor)
                }
                dismissDialog()
            }

            view.findViewById<Button>(R.id.button_remove).visibility = View.VISIBLE
        }
        return view
    }

    /**
     * ColorSelectedListener is an object that listens for events when a color is selected
     */
    interface ColorSelectedListener {
        fun onColorSelected(colorIndex: Int)
    }
}
