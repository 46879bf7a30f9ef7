/*
 * Builds and drives the week screen: a row of seven day labels, and below it a scrollable hour
 * grid holding the hour block view, a spacer for the hour labels, seven weighted day columns with
 * divider lines, a floating add button and the element views. The init block must run fully before
 * any callback, since onHourClick and the click action read the dividers collected in
 * dayGridInHourGrid and the add button it creates. A click on an hour picks a day column from the
 * x position, moves the add button over that hour and column, and hides it again after three
 * seconds unless clicked. scrollToHour moves the scroll view without reporting to the controller,
 * and obtainElementView reuses or creates element views and registers this class as their
 * listener.
 */
package app.timetable.week

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.postDelayed
import androidx.core.widget.NestedScrollView
import app.board.drag.ElementViewMvc
import app.data.join.getDisplayDayNumber
import app.element.TimetableElement
import app.timetable.hourblock.HourBlockPool
import app.timetable.hourblock.HourBlockView
import app.timetable.main.TimetableElementProvider
import app.ui.base.BaseView
import app.util.DateFormatter
import app.util.setDebouncedClickListener
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar
import kotlin.math.floor

/**
 * Week screen: a row of day labels above a scrollable hour grid split into seven day columns.
 */
class WeekViewMvc(
    val controller: WeekViewController,
    layoutInflater: LayoutInflater,
    group: ViewGroup?,
    private val viewMvcFactory: ViewHolderFactory
) : BaseView(), HourBlockView.HourClickListener,
    ElementViewMvc.TimetableListener {

    /**
     * Raised only around programmatic scrollY changes, so the scroll listener, which fires during
     * the assignment, does not forward those moves to the controller.
     */
    private var suppressScrollCallback = false
    /**
     * Set by onHourClick from the clicked column and read by the add button's click action; stays
     * 0 until the first hour click.
     */
    private var selectedDay = 0


    /**
     * Holds the line right after the hour-label spacer at index 0 and the divider left of column d
     * at index d, seven entries in all, so index d is the left anchor of column d.
     */
    private val dayGridInHourGrid = ArrayList<View>()
    val dayLabels = ArrayList<TextView>()

    /**
     * Keyed as built in obtainElementView; an entry is removed when reused, so one view is never
     * handed out twice.
     */
    val mRecycledActivityViews = HashMap<String, ElementViewMvc>()
    val elementsByDay: ArrayList<ArrayList<ElementViewMvc>> = arrayListOf()

    lateinit var hourGrid: ViewGroup

    private lateinit var eventsMvc: HourBlockView
    private lateinit var eventsView: View
    private lateinit var scrollView: NestedScrollView
    internal lateinit var addActivityView: View

    interface WeekViewController {
        fun onScrolled(newPosition: Int)
        fun currentHour(): Int
        fun onElementSelected(element: ElementViewMvc)
        fun onNewActivityRequested(hour: Int, day: Int)
    }

    init {
        val rootView = layoutInflater.inflate(R.layout.view_week, null, false)
        setRootView(rootView)
        // Width of the hour-label column. The label row is shifted right by it so its columns line
        // up with the hour grid columns, which start after a spacer of the same width.
        val dpWidth = layoutInflater.context.resources.getDimensionPixelSize(
            R.dimen.hour_bloc_delimiter_take_off
        ) + layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width)

        rootView.findViewById<ConstraintLayout>(R.id.day_grid)
            .setLayoutParams((rootView.findViewById<ConstraintLayout>(R.id.day_grid).layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = dpWidth
            })

        buildDayColumns(rootView.findViewById(R.id.day_grid), layoutInflater, true)

        hourGrid = rootView.findViewById(R.id.hour_grid)

        // the hour grid holds the hour block view and the day column dividers
        eventsMvc = HourBlockPool.obtain(this, layoutInflater)
        eventsView = eventsMvc.getRootView()
        hourGrid.addView(eventsView)
        eventsView.layoutParams.apply {
            width = 0
            // Twenty-four hour rows plus half a full-day row, the same offset onHourClick adds to
            // the button's top margin so the button lines up with hour rows.
            height =
                layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_height) * 24 +
                        context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
            (this as ConstraintLayout.LayoutParams).apply {
                startToStart = hourGrid.getId()
                topToTop = hourGrid.getId()
                bottomToBottom = hourGrid.getId()
                endToEnd = hourGrid.getId()
            }
            eventsView.layoutParams = this
        }
        // Must come after the hour block view is added, and appends the six column dividers after
        // the spacer line, which buildDayColumns has already put at index 0.
        buildDayColumns(rootView.findViewById(R.id.hour_grid), layoutInflater, false).let {
            dayGridInHourGrid.addAll(it)
        }

        scrollView = rootView.findViewById(R.id.scrollview)

        // report scroll changes to the controller, starting after a short delay
        scrollView.postDelayed({
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (!suppressScrollCallback)
                    controller.onScrolled(scrollY)
            })
        }, 200)

        addActivityView =
            layoutInflater.inflate(
                R.layout.button_add_new_activity_for_week,
                hourGrid,
                false
            ).apply { visibility = View.GONE }

        hourGrid.addView(addActivityView)

        addActivityView.layoutParams.apply {
            height =
                context.resources.getDimensionPixelSize(R.dimen.hour_height)
            width = 0
            (this as ConstraintLayout.LayoutParams).topToTop = hourGrid.getId()
            addActivityView.layoutParams = this
        }

        // Clicks go through setDebouncedClickListener, and the hour is carried in the button's tag
        // set by onHourClick.
        addActivityView.findViewById<Button>(R.id.button)
            .setDebouncedClickListener(AddButtonClickAction(this))
        // Raises the button above lower-z siblings in the hour grid so it draws over the columns.
        addActivityView.z = 3f
    }


    override fun onHourClick(hour: Int, viewX: Float) {
        // AddButtonClickAction reads this tag back as the hour; without an Int tag it skips the
        // controller call.
        addActivityView.findViewById<Button>(R.id.button).setTag(hour)
        val dpWidth = addActivityView.context.resources.getDimensionPixelSize(
            R.dimen.hour_bloc_delimiter_take_off
        ) + addActivityView.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width)
        // With viewX 500, dpWidth 100 and a 700 px day grid, this is 400 / 700 * 7 = 4. toInt
        // comes after floor, so any click left of the grid, over the hour labels, gives a
        // negative day.
        val dayFromClick =
            floor((viewX - dpWidth) / getRootView().findViewById<ConstraintLayout>(R.id.day_grid).width * 7).toInt()
        if (dayFromClick < 0) {
            return
        }
        // The raw column index is still used below for the anchors; only the stored day goes
        // through getDisplayDayNumber.
        selectedDay = dayFromClick.getDisplayDayNumber()
        addActivityView.visibility = View.VISIBLE
        addActivityView.layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).apply {
                // For hour 2 this is 2 × hour_height + full_day_hour_height / 2.
                topMargin =
                    context.resources.getDimensionPixelSize(R.dimen.hour_height) * hour +
                            context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
                // Spans from the end of the column's left line to the end of the next line, or to
                // the grid's end for the last column.
                startToEnd = getDayGridView(dayFromClick).id
                endToEnd = getNextDayAnchor(dayFromClick).id
            }
            addActivityView.layoutParams = this
            // Cancels an earlier hide so each click restarts the 3 second timer. The handler is
            // shared by every instance, so each posts and clears its own hide under itself.
            uiHandler.removeCallbacksAndMessages(this@WeekViewMvc)
            uiHandler.postDelayed(3_000, this@WeekViewMvc) {
                addActivityView.visibility = View.GONE
            }
        }
    }

    fun createDividerLine(
        layoutInflater: LayoutInflater,
        layout: ConstraintLayout,
        constraintSet: ConstraintSet,
        beforeId: Int,
        afterId: Int,
        setSize: Boolean
    ) = View(layoutInflater.context).apply {
        id = View.generateViewId()
        setBackgroundColor(
            ContextCompat.getColor(layoutInflater.context, R.color.gray)
        )
        layout.addView(this)
        // Left edge goes to beforeId's right edge and right edge to afterId's left edge
        // (ConstraintSet LEFT = 1, RIGHT = 2), so the line sits between them; top and bottom go to
        // the parent (id 0).
        constraintSet.connect(id, 1, beforeId, 2)
        constraintSet.connect(id, 2, afterId, 1)
        constraintSet.connect(id, 3, 0, 3)
        constraintSet.connect(id, 4, 0, 4)
        // Width is set to line_size only when setSize is true; buildDayColumns passes !dayLabel,
        // so only hour-grid dividers get it.
        if (setSize) {
            constraintSet.constrainWidth(
                id,
                layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size)
            )
        }
    }

    /**
     * Builds a horizontal chain of seven day columns in [layout], labelled with the short day
     * names when [dayLabel] is set, and returns the divider lines placed between the columns.
     * Each column has a width of 0 with weight 1 and the height of a day grid row.
     */
    fun buildDayColumns(
        layout: ConstraintLayout,
        layoutInflater: LayoutInflater,
        dayLabel: Boolean
    ): ArrayList<View> {
        val dayDividers = ArrayList<View>()
        val dayView = ArrayList<View>()
        val calendar = Calendar.getInstance()
        // Starts at the locale's first weekday; each column then adds one day, so labels follow
        // that order.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // The chain starts at the layout's left edge for the label row, or at the right edge of
        // the spacer's line in the hour grid.
        var chainMargin = layout.id
        var chainMarginSide = 1
        if (dayLabel.not()) {
            val dummyDivider = View(layoutInflater.context).apply {
                id = View.generateViewId()
                layout.addView(this)
            }
            //add spacer for the hour label column
            constraintSet.connect(layout.id, 1, dummyDivider.id, 1)
            constraintSet.constrainWidth(
                dummyDivider.id, layoutInflater.context.resources.getDimensionPixelSize(
                    R.dimen.hour_bloc_delimiter_take_off
                ) + layoutInflater.context.resources.getDimensionPixelSize(
                    R.dimen.full_day_hour_width
                )
            )

            // Stored straight into dayGridInHourGrid, not into the returned list, so it becomes
            // index 0 ahead of the dividers added later.
            createDividerLine(layoutInflater, layout, constraintSet, dummyDivider.id, -1, false)
                .let {
                    dayGridInHourGrid.add(it)
                    chainMargin = it.id
                    chainMarginSide = 2
                }
        }
        repeat(7) {
            val textView = if (dayLabel) {
                (layoutInflater.inflate(R.layout.view_day_grid_item, layout, false) as TextView).apply {
                    text = DateFormatter.dateFormatShortWeekday!!.format(calendar.time)
                }
            } else {
                View(layoutInflater.context)
            }
            textView.apply {
                id = View.generateViewId()
                layout.addView(this)

                if (it == 0) {
                    constraintSet.connect(
                        id,
                        1,
                        chainMargin, 1
                    )
                } else {
                    constraintSet.connect(
                        id,
                        1,
                        dayView[dayView.size - 1].id,
                        2
                    )
                    // Each column after the first gets a divider between it and the previous
                    // column, giving six dividers for seven columns.
                    createDividerLine(
                        layoutInflater,
                        layout,
                        constraintSet,
                        dayView.last().id,
                        id,
                        !dayLabel
                    ).let {
                        dayDividers.add(it)
                    }

                }
                // Zero width with weight 1 splits the free width evenly across the seven columns
                // of the chain.
                constraintSet.constrainWidth(id, 0)
                constraintSet.setHorizontalWeight(id, 1f)
                constraintSet.constrainHeight(id, layoutInflater.context.resources.getDimensionPixelSize(
                    R.dimen.day_grid_height
                ))

                calendar.add(Calendar.DAY_OF_WEEK, 1)
                dayView.add(this)
            }
        }
        //attach the last day view to the parent's end
        constraintSet.connect(
            dayView[dayView.size - 1].id, 2, 0, 2
        )
        //we create a chain
        if (dayView.size > 1) {
            val ids = dayView.map { it.id }.toIntArray()
            // Chain style 1 is spread-inside, running from the chain start to the parent's right
            // edge.
            constraintSet.createHorizontalChain(
                chainMargin, chainMarginSide,
                0, 2,
                ids,
                null,
                1
            )
        }
        // Constraints live only in the ConstraintSet until here, where they are written into the
        // children's layout params.
        constraintSet.applyTo(layout)
        layout.setConstraintSet(null)
        layout.requestLayout()
        return dayDividers
    }

    override fun bindSelectedElement(viewMvcFullTimetableElement: ElementViewMvc) {
    }

    /**
     * Column 6 has no divider to its right, so the grid itself is the end anchor.
     */
    fun getNextDayAnchor(day: Int) = if (day == 6) hourGrid else dayGridInHourGrid[day + 1]
    fun getDayGridView(day: Int) = dayGridInHourGrid[day]

    override fun onProviderReady(buttonTimetableElement: TimetableElementProvider) {
        // Throws ClassCastException if the provider is not an ElementViewMvc.
        controller.onElementSelected(buttonTimetableElement as ElementViewMvc)
    }

    companion object {
        /**
         * Shared by every instance; each posts and clears callbacks under its own instance as
         * token, so instances do not cancel each other's hides.
         */
        private val uiHandler = Handler()
    }

    class AddButtonClickAction(
        val weekView: WeekViewMvc
    ) :
        Function1<View?, Unit> {
        override fun invoke(view: View?) {
            // Cancels the pending three-second hide, then hides the button after 200 ms on the
            // view's own queue. Both happen before the tag check, so the button hides even when no
            // controller call is made.
            uiHandler.removeCallbacksAndMessages(weekView)
            weekView.addActivityView.postDelayed(HideAddButtonTask(this), 200)
            weekView.controller.onNewActivityRequested(
                view?.tag as? Int ?: return, weekView.selectedDay
            )
        }

    }

    fun scrollToHour(hour: Int) {
        // A measured height of 0 means the grid has not been laid out yet, so nothing is scrolled.
        if (hourGrid.measuredHeight == 0)
            return
        // Fixes the grid height to its measured height, then defers the scroll with post so it
        // runs after that layout change. The value is set as scrollY in pixels.
        if (hourGrid.height == 0) {
            hourGrid.layoutParams.apply {
                height = hourGrid.measuredHeight
                hourGrid.layoutParams = this
            }
            scrollView.post {
                suppressScrollCallback = true
                scrollView.scrollY = hour
                suppressScrollCallback = false
            }
        } else {
            suppressScrollCallback = true
            scrollView.scrollY = hour
            suppressScrollCallback = false
        }
    }

    fun obtainElementView(
        overnight: Boolean,
        day: Int,
        element: TimetableElement
    ): ElementViewMvc {
        // With overnight false, render id X and day 3, the key is
        // "VIEW_RECYCLE_PREFIX_TODAYX@3".
        val key = buildString {
            append(
                when (overnight) {
                    true -> "VIEW_RECYCLE_PREFIX_YESTERDAY"
                    false -> "VIEW_RECYCLE_PREFIX_TODAY"
                }
            )
            append(element.renderIdentifier)
            append('@')
            append(day)
        }

        // A hit is rebound to the element with setCycle. A miss creates a new view through the
        // factory and adds it to hourGrid. Either way this class is added to the view's listeners.
        return (mRecycledActivityViews.remove(key)?.also {
            it.setCycle(element)
        }
            ?: viewMvcFactory.createElementHolder(
                getRootView().findViewById<ConstraintLayout>(R.id.hour_grid),
                key, overnight, element, day, shouldHideElement = true
            ).also {
                hourGrid.addView(it.getRootView())
            }).also {
            it.getListeners().add(this@WeekViewMvc)
        }
    }
}
