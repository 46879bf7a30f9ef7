/*
 * Lays out a printable week: a header row of weekday names, and below it an hour grid holding an
 * hour ruler, a blank copy of the day columns drawn as gray separators, and timetable element
 * views. The constructor works in a fixed order: first the header grid, then the row height from
 * the printable grid height and the time span, then the ruler, then the blank day grid. Both grids
 * come from buildDayGrid, which makes one equal-width column per allowed day and wires them
 * through a ConstraintSet, using addDayLine and createSeparatorView for the lines.
 * getOrCreateEventView reuses element views kept by key in recycledEventViews, or creates new ones
 * inside the hour grid.
 */
package app.timetable.print.week.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.element.TimetableElement
import app.timetable.hourblock.HourBlockView
import app.timetable.main.ElementProviderCallback
import app.timetable.main.TimetableElementProvider
import app.ui.base.BaseView
import app.util.DateFormatter
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar

/**
 * allowedDays holds Calendar DAY_OF_WEEK values; startTime and endTime are minutes of the day,
 * passed on to the hour column and to new element views.
 */
class PrintWeekView(val controller: ActionListener, private val layoutInflater: LayoutInflater, parentView: ViewGroup?, private val viewMvcFactory: ViewHolderFactory, val filteredElements: ArrayList<String>, val allowedDays: ArrayList<Int>, val startTime: Int, val endTime: Int) : BaseView(), HourBlockView.HourClickListener, ElementProviderCallback {
    /**
     * Separators of the blank day grid: the left one after the ruler, plus those returned by the
     * second buildDayGrid call.
     */
    val lineViews: ArrayList<View> = ArrayList()
    val dayLabels = ArrayList<TextView>()

    /**
     * Element views ready for reuse, keyed by the identifier built in getOrCreateEventView; an
     * entry is removed when it is handed out.
     */
    val recycledEventViews = HashMap<String, TimetableElementView>()
    val eventColumns = ArrayList<ArrayList<TimetableElementView>>()

    val hourGrid: ViewGroup
    private val hourBlockHeight: Int
    private val hourColumn : HourColumnView
    private val hourColumnView : View

    interface ActionListener {
        fun onAction()
    }

    init {
        rootView = layoutInflater.inflate(R.layout.view_print_week, parentView, false)

        //Build the day header grid
        val dayGridOffset = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off) + layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width)
        // The header is inset by the ruler's label width, the same width as the spacer in the
        // blank grid, so header and blank columns line up.
        val dayGrid = rootView.findViewById<ViewGroup>(R.id.day_grid)
        (rootView.findViewById<ViewGroup>(R.id.day_grid).layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = dayGridOffset
            dayGrid.layoutParams = this
        }
        // The header grid gets TextView columns with weekday names; its returned separators are
        // not kept. day_grid must be a ConstraintLayout.
        buildDayGrid(rootView.findViewById(R.id.day_grid), layoutInflater, true)

        //Build hour grid
        hourGrid = rootView.findViewById(R.id.hour_grid)
        // Pixels per hour are the printable grid height minus full_day_hour_height, spread over
        // the span in hours. Example: a 1000 px grid, a 100 px label height and 480 to 1080
        // minutes give 900 / 10 = 90 px.
        hourBlockHeight = ((layoutInflater.context.resources.getDimensionPixelSize(R.dimen.print_hour_grid_height) - layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height)) / ((endTime - startTime) / 60f)).toInt()
        hourColumn = HourColumnView(layoutInflater, startTime, endTime, hourBlockHeight)
        hourColumnView = hourColumn.rootView
        hourGrid.addView(hourColumnView)
        (hourColumnView.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = hourGrid.id
            width = 0
            height = 0
            startToStart = hourGrid.id
            endToEnd = hourGrid.id
            bottomToBottom = hourGrid.id

            hourColumnView.layoutParams = this
        }

        //Build a day grid in which the header is not visible
        val weekGrid = rootView.findViewById<ConstraintLayout>(R.id.hour_grid)
        // The same grid then receives a blank day grid over the ruler, whose separators mark the
        // day columns.
        lineViews.addAll(buildDayGrid(weekGrid, layoutInflater, false))
    }

    /**
     * Hour clicks are accepted and ignored in this layout.
     */
    override fun onHourClick(hour: Int, offset: Float) {

    }

    /**
     * Adds one column per allowed day to layoutView and returns its separators. With full, columns
     * are weekday labels; otherwise they are blank views with separators and a spacer for the
     * ruler. All constraints are collected in one ConstraintSet and applied at the end.
     */
    fun buildDayGrid(layoutView: ConstraintLayout, layoutInflater: LayoutInflater, full: Boolean): ArrayList<View> {
        val dayViewsReferences = ArrayList<View>()
        val groupLineReferences = ArrayList<View>()

        val date = Calendar.getInstance()
        // Only DAY_OF_WEEK is read from this calendar: it starts on the locale's first day of the
        // week and moves one day per pass.
        date[Calendar.DAY_OF_WEEK] = date.firstDayOfWeek

        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutView)

        // firstSideID and firstSide form the left end of the horizontal chain: the parent's left
        // edge for the header, and the first separator's right edge for the blank grid.
        var firstSideID = layoutView.id
        var firstSide = ConstraintSet.LEFT
        if (!full) {
            // Blank grid only: a spacer as wide as the ruler's label area, followed by the first
            // separator, so day columns start to the right of the hour labels.
            var theFirstSide = View(layoutInflater.context)
            theFirstSide.id = View.generateViewId()
            layoutView.addView(theFirstSide)
            constraintSet.connect(layoutView.id, ConstraintSet.LEFT, theFirstSide.id, ConstraintSet.LEFT)
            constraintSet.constrainWidth(theFirstSide.id, layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off) + layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width))

            val line = addDayLine(layoutInflater, layoutView, constraintSet, theFirstSide.id, -1, false)
            firstSide = ConstraintSet.RIGHT
            lineViews.add(line)
            firstSideID = line.id
        }

        var visibleIndex = 0
        // Calendar.SATURDAY is 7, so each day of one week is visited once, and days missing from
        // allowedDays get no column. Example: with Sunday first and allowedDays Monday to Friday,
        // five columns are made.
        for (i in 0 until Calendar.SATURDAY) {
            if (allowedDays.contains(date[Calendar.DAY_OF_WEEK])) {
                val view: View
                if (full) {
                    view = layoutInflater.inflate(R.layout.view_day_grid_item, layoutView, false) as TextView
                    view.text = (DateFormatter.dateFormatWeekday?.format(date.time) ?: "").capitalize()
                    view.setTypeface(null, Typeface.BOLD)
                    (view as TextView).setTextColor(Color.parseColor("#3F3F3F"))
                } else {
                    view = View(layoutInflater.context)
                }

                view.id = View.generateViewId()
                layoutView.addView(view)
                // The first column aligns with the left anchor; each later one attaches to the
                // previous column's right edge, with a separator between them.
                if (visibleIndex == 0) {
                    constraintSet.connect(view.id, ConstraintSet.LEFT, firstSideID, ConstraintSet.LEFT)
                    if (!full) {
                        with(createSeparatorView(layoutInflater)) {
                            layoutView.addView(this)
                            (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                                width = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size)
                                startToStart = firstSideID

                                layoutParams = this
                            }
                        }
                    }
                } else {
                    constraintSet.connect(view.id, ConstraintSet.LEFT, dayViewsReferences[dayViewsReferences.size - 1].id, ConstraintSet.RIGHT)
                    // The separator sits between the previous column's right edge and this column's
                    // left edge. Only the blank grid fixes its width to line_size.
                    groupLineReferences.add(addDayLine(layoutInflater, layoutView, constraintSet, dayViewsReferences.last().id, view.id, !full))
                }
                // Width 0 with weight 1 makes all columns share the available width equally.
                constraintSet.constrainWidth(view.id, 0)
                constraintSet.setHorizontalWeight(view.id, 1f)
                constraintSet.constrainHeight(view.id, layoutInflater.context.resources.getDimensionPixelSize(R.dimen.day_grid_height))

                dayViewsReferences.add(view)
                visibleIndex++
            }
            date.add(Calendar.DAY_OF_WEEK, 1)
        }

        // Blank grid only: a closing separator at the parent's end.
        if (!full) {
            with(createSeparatorView(layoutInflater)) {
                layoutView.addView(this)
                (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size)
                    endToEnd = ConstraintSet.PARENT_ID

                    layoutParams = this
                }
            }
        }

        // Needs at least one allowed day, because last() throws on an empty list.
        groupLineReferences.add(addDayLine(layoutInflater, layoutView, constraintSet, dayViewsReferences.last().id, -1, true))

        // The last column ends at the parent's right edge. With more than one column, the chain
        // below also ties the first column to the left anchor.
        constraintSet.connect(dayViewsReferences[dayViewsReferences.size - 1].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        if (dayViewsReferences.size > 1)
            constraintSet.createHorizontalChain(firstSideID, firstSide, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dayViewsReferences.map { it.id }.toIntArray(), null, ConstraintSet.CHAIN_SPREAD_INSIDE)
        // Nothing in the constraint set affects the layout until it is applied here.
        constraintSet.applyTo(layoutView)

        // Holds the separators between columns and the trailing one. The blank grid's left
        // separator was put into lineViews directly.
        return groupLineReferences
    }

    /**
     * Adds a full-height separator between leftID and rightID; -1 leaves that side unconnected.
     * needToRemoveDayFrame fixes the width to line_size, and otherwise no width is set in the
     * constraint set. The caller must apply constraintSet afterwards.
     */
    fun addDayLine(layoutInflater: LayoutInflater, layoutView: ConstraintLayout, constraintSet: ConstraintSet, leftID: Int, rightID: Int, needToRemoveDayFrame: Boolean): View {
        val separatorView = createSeparatorView(layoutInflater)
        layoutView.addView(separatorView)
        if (leftID != -1)
            constraintSet.connect(separatorView.id, ConstraintSet.LEFT, leftID, ConstraintSet.RIGHT)
        if (rightID != -1)
            constraintSet.connect(separatorView.id, ConstraintSet.RIGHT, rightID, ConstraintSet.LEFT)
        constraintSet.connect(separatorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(separatorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        if (needToRemoveDayFrame)
            constraintSet.constrainWidth(separatorView.id, layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size))

        return separatorView
    }

    /**
     * Gray view with a fresh id; the caller adds it to a layout and sizes it.
     */
    fun createSeparatorView(layoutInflater: LayoutInflater): View {
        val lineView = View(layoutInflater.context)
        lineView.id = View.generateViewId()
        lineView.setBackgroundColor(ContextCompat.getColor(layoutInflater.context, R.color.gray))
        return lineView
    }

    /**
     * Returns the view for one element in one day column, reusing a recycled view when its key
     * matches and otherwise creating one in the hour grid.
     */
    fun getOrCreateEventView(isHalfBlock: Boolean, columnNumberForDay: Int, buttonTimetableElement: TimetableElement): TimetableElementView {
        var result: TimetableElementView?

        val renderResultIdentifier = StringBuilder().apply {
            when (isHalfBlock) {
                true -> this.append("VIEW_RECYCLE_PREFIX_YESTERDAY")
                false -> this.append("VIEW_RECYCLE_PREFIX_TODAY")
            }

            append(buttonTimetableElement.renderIdentifier)
            append('@')
            append(columnNumberForDay)
        }.toString()

        // A matching view is taken out of the map, rebound to the new element and restyled from
        // scratch before bindContent runs.
        if (recycledEventViews.containsKey(renderResultIdentifier)) {
            result = recycledEventViews.remove(renderResultIdentifier)
            result!!.activity = buttonTimetableElement
            result.flags[0] = true
            result.flags[1] = true
            result.flags[2] = true
            result.flags[3] = true

            val rootView = result.rootView

            val drawable = rootView.context.getDrawable(R.drawable.ripple_effect_base)!!
            val wrappedDrawable = DrawableCompat.wrap(drawable)

            // Eight values, an x and a y radius for each corner in the order top-left, top-right,
            // bottom-right, bottom-left. A false flag zeroes its corner's pair, but all four flags
            // were just set to true, so every corner keeps the dimen radius.
            val cornerRadii = FloatArray(8) { i -> rootView.context.resources.getDimensionPixelSize(R.dimen.timetable_element_corner_radius).toFloat() }

            if (!result.flags[0 * 2 + 0]) { //Top Left
                cornerRadii[0 * 2 + 0] = 0f
                cornerRadii[0 * 2 + 1] = 0f
            }

            if (!result.flags[0 * 2 + 1]) { //Top Right
                cornerRadii[1 * 2 + 0] = 0f
                cornerRadii[1 * 2 + 1] = 0f
            }

            if (!result.flags[1 * 2 + 0]) { //Bottom Right
                cornerRadii[2 * 2 + 0] = 0f
                cornerRadii[2 * 2 + 1] = 0f
            }

            if (!result.flags[1 * 2 + 1]) { //Bottom Left
                cornerRadii[3 * 2 + 0] = 0f
                cornerRadii[3 * 2 + 1] = 0f
            }

            val roundRectShape = RoundRectShape(cornerRadii, null, null)
            val backgroundShapeDrawable = ShapeDrawable(roundRectShape).apply {
                paint.color = Color.WHITE
            }

            // Only a RippleDrawable has its background layer replaced by the white rounded
            // rectangle; other drawables keep their own shape.
            if (wrappedDrawable is RippleDrawable) {
                wrappedDrawable.setDrawableByLayerId(android.R.id.background, backgroundShapeDrawable)
            }

            // With MULTIPLY over a white base, the background takes the tint color exactly: the
            // element's colorIndex, or red when activity is null.
            wrappedDrawable.setTint(result.activity?.colorIndex ?: Color.RED)
            wrappedDrawable.setTintMode(PorterDuff.Mode.MULTIPLY)

            rootView.findViewById<RelativeLayout>(R.id.container_for_background).background = wrappedDrawable

            rootView.findViewById<TextView>(R.id.text_view_label).visibility = View.VISIBLE

            // -1 clears every horizontal constraint left from the view's earlier placement.
            result.rootView.layoutParams = (result.rootView.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = -1
                startToEnd = -1
                endToStart = -1
                endToEnd = -1
            }

            result.bindContent()
        } else {
            // New views get the same startTime, endTime and hourBlockHeight that sized the hour
            // column, and are added to hourGrid here; recycled views are not added again.
            result = TimetableElementView(layoutInflater, rootView.findViewById<ConstraintLayout>(R.id.hour_grid), renderResultIdentifier, isHalfBlock, buttonTimetableElement, columnNumberForDay, true, startTime, endTime, hourBlockHeight)
            hourGrid.addView(result.rootView)
        }
        return result
    }

    override fun onProviderReady(buttonTimetableElement: TimetableElementProvider) {

    }
}
