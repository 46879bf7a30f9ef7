/*
 * A list row view that shows the form for adding or editing a cycle: it inflates the layout, tints
 * two icons, wires the day and week buttons, and later scrolls the form. The owner pushes label
 * text into the row through the two setters. When the owner asks it to scroll, it centres either
 * the day-and-week block or the first row the adapter marks as an error.
 */
package app.cycle.activity.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.timetable.view.WeekControlsView
import com.melrotor.timetable.R
import kotlin.math.max
import androidx.core.widget.TextViewCompat

class AddOrEditCycleViewHolder(inflater: LayoutInflater, parent: ViewGroup) : WeekControlsView<WeekControlsView.Listener>() {

    internal var adapter: CycleActivityAdapter? = null

    init {
        this.rootView = inflater.inflate(R.layout.layout_add_or_edit_cycle, parent, false)
        // The auto-complete view is created only to read the theme's hint text colour, and that
        // colour is used to tint both icons.
        val autoCompleteTextView = AppCompatAutoCompleteTextView(inflater.context, null)
        val hintTextColor = autoCompleteTextView.currentHintTextColor
        rootView.findViewById<ImageView>(R.id.image_view_schedule)
                .drawable.setTint(hintTextColor)
        rootView.findViewById<ImageView>(R.id.image_view_cycle)
                .drawable.setTint(hintTextColor)
        bindDaysOfWeekButton()
        bindWeekButton()
    }

    /**
     * The borderless style is applied before the text is set, so the label takes that appearance
     * once a value is chosen; setWeeksText repeats this for the week button.
     */
    fun setDaysOfWeekText(daysString: String) {
        TextViewCompat.setTextAppearance(rootView.findViewById<Button>(R.id.button_days_of_week),
                R.style.UncapitalizedButtonBorderless)
        (rootView.findViewById<View>(R.id.button_days_of_week) as Button).text = daysString
    }

    fun setWeeksText(weeksString: String) {
        TextViewCompat.setTextAppearance(rootView.findViewById<Button>(R.id.button_week),
                R.style.UncapitalizedButtonBorderless)
        (rootView.findViewById<View>(R.id.button_week) as Button).text = weeksString
    }

    /**
     * Tries the day-and-week block first and falls back to the first error row; for example, a
     * block top of 900 in a 600-pixel-high scroll view scrolls to 600.
     */
    fun scrollToSelectedCycle() {
        val dayAndWeekBlock = this.dayAndWeekBlock

        if (dayAndWeekBlock != null) {
            val scrollview = rootView.findViewById<NestedScrollView>(R.id.nested_scrollview)
            scrollview.smoothScrollTo(
                0, max(
                    dayAndWeekBlock.top - rootView.findViewById<NestedScrollView>(R.id.nested_scrollview).height / 2, 0
                )
            )
        } else {
            val scrollview = rootView.findViewById<NestedScrollView>(R.id.nested_scrollview)
            // Returns without scrolling when there is no adapter or the adapter has no error
            // positions.
            val errorPos = adapter?.errorPositions?.get(0) ?: return
            val indexToCenter =
                errorPos

            // The target is the recycler's top plus the child's top, minus half the scroll view's
            // height, and it never goes below zero.
            scrollview.smoothScrollTo(
                0, (max(
                    0, rootView.findViewById<RecyclerView>(R.id.recycler)
                        .let { it.top + it.getChildAt(indexToCenter).top }
                            - rootView.findViewById<NestedScrollView>(R.id.nested_scrollview).height / 2
                ))
            )
        }
    }
}
