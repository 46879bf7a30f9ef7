/*
 * Turns two buttons in the root view into week and days-of-week controls: each debounced click
 * goes to every registered listener, and either button can be recoloured with the error text
 * colour. Root view, context and listeners come from ListenerBaseView, so the bind and error
 * methods need the root view to be inflated first.
 */
package app.timetable.view

import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import app.ui.base.ListenerBaseView
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R

abstract class WeekControlsView<ListenerType : WeekControlsView.Listener> : ListenerBaseView<ListenerType>() {
    /**
     * Null until an error method runs; from then on it holds the looked-up day-and-week block for
     * reuse.
     */
    var dayAndWeekBlock: View? = null

    fun bindWeekButton() {
        rootView.findViewById<Button>(R.id.button_week).setDebouncedClickListener {
            // One click reaches all registered listeners; with none registered it does nothing.
            listeners.forEach { it.onWeekClicked() }
        }
    }

    fun bindDaysOfWeekButton() {
        rootView.findViewById<Button>(R.id.button_days_of_week).setDebouncedClickListener {
            listeners.forEach { it.onDaysOfWeekClicked() }
        }
    }

    fun showDaysOfWeekError() {
        val button = rootView.findViewById<Button>(R.id.button_days_of_week)
        val resources: Resources = context.resources
        // Resources.getColor(int, Theme) is only available from API 23
        @Suppress("DEPRECATION")
        button.setTextColor(
            if (Build.VERSION.SDK_INT >= 23) resources.getColor(R.color.error_text_color, null)
            else resources.getColor(R.color.error_text_color)
        )
        // The elvis keeps an earlier lookup, so the block is found at most once across both error
        // methods.
        dayAndWeekBlock = dayAndWeekBlock ?: rootView.findViewById<LinearLayout>(R.id.block_day_and_week)
    }

    fun showWeekError() {
        val button = rootView.findViewById<Button>(R.id.button_week)
        val resources: Resources = context.resources
        // Resources.getColor(int, Theme) is only available from API 23
        @Suppress("DEPRECATION")
        button.setTextColor(
            if (Build.VERSION.SDK_INT >= 23) resources.getColor(R.color.error_text_color, null)
            else resources.getColor(R.color.error_text_color)
        )
        dayAndWeekBlock = dayAndWeekBlock ?: rootView.findViewById<LinearLayout>(R.id.block_day_and_week)
    }

    interface Listener {
        fun onWeekClicked()
        fun onDaysOfWeekClicked()
        fun onRefreshRequested()
    }
}
