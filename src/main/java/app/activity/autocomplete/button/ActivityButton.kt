/*
 * Inflates a simple timetable-element button. A click on it hands this provider to every
 * registered listener. Those listeners are expected to read back activity through
 * getTimetableElement, which stays null until a caller assigns it.
 */
package app.activity.autocomplete.button

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.element.TimetableElement
import app.timetable.main.ElementProviderCallback
import app.timetable.main.TimetableElementProvider
import app.ui.base.ListenerBaseView
import com.melrotor.timetable.R

class ActivityButton(layoutInflater: LayoutInflater, viewGroup: ViewGroup?) : ListenerBaseView<ElementProviderCallback>(), TimetableElementProvider {

    var activity: TimetableElement? = null

    init {
        val rootView = layoutInflater.inflate(R.layout.button_timetable_element_simple, null, false)

        rootView.findViewById<RelativeLayout>(R.id.button).setOnClickListener {
            listeners.forEach { it.onProviderReady(this) }
        }

        setRootView(rootView)
    }

    override fun getTimetableElement() = activity
}
