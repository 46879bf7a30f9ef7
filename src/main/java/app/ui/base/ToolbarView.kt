/*
 * Inflates the toolbar layout and forwards clicks on its back, settings and delete buttons to
 * whichever listener is set when the click happens; while a listener is null, its button's click
 * does nothing. The back button is made visible only when a navigate-up listener is given.
 */
package app.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R

class ToolbarView(
        inflater: LayoutInflater,
        parent: ViewGroup?
) : BaseView() {
    /**
     * Private, so it can be set only through setNavigateUpListener, which also reveals the back
     * button.
     */
    private var navigateUpListener: NavigateUpListener? = null
    var settingsListener: SettingsListener? = null
    var deleteListener: DeleteListener? = null

    init {
        // The root must be set first, since every findViewById below reads it through getRootView.
        setRootView(inflater.inflate(R.layout.layout_toolbar, parent, false))
        getRootView().findViewById<ImageButton>(R.id.btn_hamburger)
                .setDebouncedClickListener {
                }
        getRootView().findViewById<ImageButton>(R.id.btn_back)
                .setDebouncedClickListener {
                    // The listener is read at click time, so listeners assigned after construction
                    // still receive the click.
                    navigateUpListener?.onNavigateUp()
                }
        getRootView().findViewById<AppCompatImageView>(R.id.btn_settings)
                .setDebouncedClickListener {
                    settingsListener?.onSettingsClick()
                }
        getRootView().findViewById<AppCompatImageView>(R.id.button_delete)
                .setDebouncedClickListener {
                    deleteListener?.onDeleteClick()
                }
    }

    fun setNavigateUpListener(navigateUpClickListener: NavigateUpListener) {
        this.navigateUpListener = navigateUpClickListener
        getRootView().findViewById<ImageButton>(R.id.btn_back).visibility = View.VISIBLE
    }

    fun setTitle(title: String?) {
        getRootView().findViewById<TextView>(R.id.txt_toolbar_title).text = title
    }

    interface NavigateUpListener {
        fun onNavigateUp()
    }

    interface SettingsListener {
        fun onSettingsClick()
    }

    interface DeleteListener {
        fun onDeleteClick()
    }
}
