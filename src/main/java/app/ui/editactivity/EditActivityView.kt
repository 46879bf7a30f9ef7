/*
 * Inflates the shared edit layout once in init and installs a toolbar holder built by the factory,
 * so subclasses only provide content and a title. The fab is routed to fragmentNavigator rather
 * than to the listeners.
 */
package app.ui.editactivity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.timetable.view.EditActivityHost
import app.ui.base.ListenerBaseView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.util.setDebouncedClickListener

/**
 * Base for edit screens. The subclass supplies the title; back and delete clicks go to the
 * listeners.
 */
abstract class EditActivityView(inflater: LayoutInflater, parent: ViewGroup?,
                                viewMvcFactory : ViewHolderFactory) : ListenerBaseView<EditActivityView.Listener>() {

    interface Listener {
        fun onBackClicked()

        fun onDeleteClicked()
    }

    /**
     * Set after construction; while it is null, fab clicks are ignored.
     */
    var fragmentNavigator: EditActivityHost? = null

    /**
     * Looked up from rootView on each access, not cached.
     */
    val fragmentContainer: FrameLayout
    get() = rootView.findViewById(R.id.frame_for_fragment)

    abstract val title: String

    init {
        rootView = inflater.inflate(R.layout.layout_edit_activity_of_any_kind, parent, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        val toolbarHolder = viewMvcFactory.createToolbarHolder(toolbar)
        // title is read during the base constructor, before subclass initializers run, so an
        // override must not depend on subclass fields set in their initializers.
        toolbarHolder.setTitle(title)
        toolbarHolder.setNavigateUpListener(NavigationClickForwarder(this))
        // The toolbar's delete click reaches onDeleteClicked, and the button
        // is forced visible.
        toolbarHolder.deleteListener = DeleteClickForwarder(this)
        toolbarHolder.rootView.findViewById<ImageView>(R.id.button_delete).visibility = View.VISIBLE
        toolbar.addView(toolbarHolder.rootView)

        rootView.findViewById<FloatingActionButton>(R.id.fab).setDebouncedClickListener(FabClickHandler(this))
    }
}
