/*
 * Renders one weekday's timetable as a scrollable 24-hour grid and lets the user drag an activity
 * to a new start time. The constructor builds every overlay on `hourGrid`: the hour block, the
 * current-time indicator, the add-activity button and the dragged-time label. `showEvents` stores
 * the entries in `todayEntries` and `tomorrowEntries` and posts a `BoardLayoutTask` to lay them
 * out. During a drag, `bindSelectedElement` must run before `updateDraggedIndicator`.
 * `updateDraggedIndicator` rewrites the start time in both lists and reposts the layout. Two
 * timers do background work: `showContent` starts the indicator refresh and `startAutoScroll`
 * starts the auto-scroll, and each timer posts its UI work back through `scrollView`.
 */
package app.board.drag

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.postDelayed
import androidx.core.widget.NestedScrollView
import app.data.join.Week
import app.element.TimetableElement
import app.timetable.day.AbstractTimetableView
import app.timetable.hourblock.HourBlockPool
import app.timetable.hourblock.HourBlockView
import app.timetable.main.TimetableElementProvider
import app.timetable.view.CalendarUtils
import app.util.setDebouncedClickListener
import app.util.DateFormatter
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the listener for element views (`onProviderReady`) and for hour taps (`onHourClick`), so
 * both kinds of event reach the controller through this class.
 */
class DayFullViewMvc(val controller: DayFullViewMvc.Controller,
                     layoutInflater: LayoutInflater,
                     container: ViewGroup?,
                     val viewMvcFactory: ViewHolderFactory,
                     val dayOfWeek: Int) : AbstractTimetableView(), DayFragmentView, ElementViewMvc.TimetableListener,
    HourBlockView.HourClickListener {
    /**
     * Host callbacks. `scrollPosition` is read only when content first appears, to restore the
     * previous scroll offset.
     */
    interface Controller {
        fun onElementSelected(element: TimetableElementProvider)

        fun onScrollChanged(scrollY: Int)

        val scrollPosition: Int

        fun onViewReset()

        fun onAddActivityRequested(hour: Int)
    }

    /**
     * Maps prefix plus `renderIdentifier` to a view. `getOrCreateElementView` removes a view when
     * it reuses it, so each key is handed out at most once.
     */
    val recycledViews = HashMap<String, ElementViewMvc>()
    val elementViews = ArrayList<ElementViewMvc>()
    val autoScrollDistance = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.auto_scroll_distance)
    /**
     * Raised by `scrollToHour` around its own scroll, so the controller is not told of
     * programmatic restores.
     */
    var ignoreScrollEvents = false

    lateinit var hourGrid: ViewGroup
    lateinit var hourBlock: HourBlockView
    lateinit var elementRootView: View
    override var loadingView: View? = null
    lateinit var scrollView: NestedScrollView
    lateinit var currentHourIndicator: View
    lateinit var addActivityButton: View

    //Drag fields
    var selectedElementMvc: ElementViewMvc? = null
    var draggedTimeLabel: TextView? = null

    //All the activities today
    var todayEntries: ArrayList<TimetableElement>? = null
    var tomorrowEntries: ArrayList<TimetableElement>? = null

    override val contentView: View get() {
        return scrollView
    }

    init {
        val rootView = layoutInflater.inflate(R.layout.layout_day_full_view, container, false)
        setRootView(rootView)
        hourGrid = rootView.findViewById<ConstraintLayout>(R.id.hour_grid)
        hourBlock = HourBlockPool.obtain(this, layoutInflater)
        elementRootView = hourBlock.rootView
        hourGrid.addView(elementRootView)
        val layoutParams = elementRootView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = 0
        // The height is 24 hour rows plus half of `full_day_hour_height`, which is the offset of
        // the midnight line. With 60px rows and a 60px value this gives 1440 + 30 = 1470px.
        layoutParams.height = 24 * layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_height) + context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        layoutParams.topToTop = hourGrid.id
        layoutParams.bottomToBottom = hourGrid.id
        layoutParams.startToStart = hourGrid.id
        layoutParams.endToEnd = hourGrid.id
        elementRootView.layoutParams = layoutParams
        loadingView = rootView.findViewById<ProgressBar>(R.id.progress_circular)
        scrollView = rootView.findViewById(R.id.scrollview)
        // The listener is attached after 200 ms, so scroll changes during that first window are
        // never reported to the controller.
        scrollView.postDelayed({
            scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int -> if (!ignoreScrollEvents) controller.onScrollChanged(scrollY) }
        }, 200)
        currentHourIndicator = layoutInflater.inflate(R.layout.view_current_hour_indicator, hourGrid, false)
        val deltaPoint = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off)
        val startPadding = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width) + deltaPoint
        hourGrid.addView(currentHourIndicator)
        currentHourIndicator.visibility = View.GONE
        val currentHourIndicatorLayoutParams = currentHourIndicator.layoutParams as ConstraintLayout.LayoutParams
        currentHourIndicatorLayoutParams.width = 0
        currentHourIndicatorLayoutParams.topToTop = hourGrid.id
        currentHourIndicatorLayoutParams.startToStart = hourGrid.id
        // Subtracting half the circle size centres the indicator's circle on the line where the
        // hour column ends.
        currentHourIndicatorLayoutParams.marginStart = startPadding - (layoutInflater.context.resources.getDimensionPixelSize(R.dimen.circle_current_hour_indicator_size) / 2f).toInt()
        currentHourIndicatorLayoutParams.endToEnd = hourGrid.id
        currentHourIndicator.layoutParams = currentHourIndicatorLayoutParams
        currentHourIndicator.z = 1f
        // Sets the first position now. `showContent` keeps it refreshed afterwards.
        updateCurrentHourIndicatorPosition()

        //Add activity button
        addActivityButton = layoutInflater.inflate(R.layout.button_add_new_activity, hourGrid, false)
        addActivityButton.visibility = View.GONE
        hourGrid.addView(addActivityButton)
        val buttonLayoutParams = addActivityButton.layoutParams as ConstraintLayout.LayoutParams
        buttonLayoutParams.height = context.resources.getDimensionPixelSize(R.dimen.hour_height)
        buttonLayoutParams.width = 0
        buttonLayoutParams.marginStart = startPadding
        buttonLayoutParams.startToStart = hourGrid.id
        buttonLayoutParams.endToEnd = hourGrid.id
        buttonLayoutParams.topToTop = hourGrid.id
        addActivityButton.layoutParams = buttonLayoutParams

        // Set onclickListener
        val button = addActivityButton.findViewById<Button>(R.id.button)
        // The tag holds the hour stored by `onHourClick`; a non-Int tag sends nothing. The `this`
        // token cancels the pending 3-second hide, and the button is hidden 200 ms later instead.
        button.setDebouncedClickListener { view: View? ->
            mainHandler.removeCallbacksAndMessages(this)
            addActivityButton.postDelayed(HideAddButtonTask(this), 200)
            (view?.tag as? Int)?.let { controller.onAddActivityRequested(it) }
        }
        addActivityButton.z = 3f

        //Add the dragged time label
        val label = layoutInflater.inflate(R.layout.view_dragged_view_hour_indicator, hourGrid, false) as TextView
        draggedTimeLabel = label
        // The label starts fully transparent until `bindSelectedElement` fades it in for a drag.
        label.text = DateFormatter.dateFormatSameDay!!.format(Date())
        draggedTimeLabel?.alpha = 0f
        hourGrid.addView(draggedTimeLabel)
        draggedTimeLabel?.z = 2f
        scrollView.setOnDragListener(BoardDragListener(this))
    }

    /**
     * Each tick runs on the timer's daemon thread, so it posts the indicator update to the UI
     * thread. The ticks repeat every `PERIOD` ms, counted from the start of today.
     */
    override fun showContent() {
        val date = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(date)
        val mTimer = Timer("updateCurrentHourIndicatorPosition", true)
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                scrollView.post( Runnable { updateCurrentHourIndicatorPosition() } )
            }
        }, date.time, PERIOD)
        currentHourTimer = mTimer
    }

    /**
     * Shows the button on the tapped hour's row and stores the hour in its tag. For hour 9 with
     * 60px rows and a 60px `full_day_hour_height`, the top margin is 540 + 30 = 570px. The button
     * hides after 3 s unless another tap reposts the hide.
     */
    override fun onHourClick(hour: Int, clickPosition: Float) {
        val button = addActivityButton.findViewById<Button>(R.id.button)
        button.tag = hour
        addActivityButton.visibility = View.VISIBLE
        val buttonLayoutParams = addActivityButton.layoutParams as ConstraintLayout.LayoutParams
        val hourHeight = context.resources.getDimensionPixelSize(R.dimen.hour_height)
        buttonLayoutParams.topMargin = hour * hourHeight + context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        addActivityButton.layoutParams = buttonLayoutParams
        mainHandler.removeCallbacksAndMessages(this)
        mainHandler.postDelayed(3000, this) { addActivityButton.visibility = View.GONE }
    }


    /**
     * Stops the indicator refresh started by `showContent`.
     */
    override fun hideContent() {
        currentHourTimer?.cancel()
    }

    var currentHourTimer: Timer? = null
    var autoScrollTimer: Timer? = null
    var touchY = 0f
    var autoScrollStep = 0

    /**
     * Every 14 ms scrolls by `autoScrollStep`, whose sign sets the direction, and recomputes the
     * dragged time at the last `touchY`. This keeps the label current while the finger stays still
     * near an edge.
     */
    fun startAutoScroll() {
        val mTimer1 = Timer("auto_scroll", true)
        mTimer1.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                scrollView.post( Runnable {
                    scrollView.smoothScrollBy(0, autoScrollStep)
                    updateDraggedIndicator(touchY)
                })
            }
        }, 0, 14)
        autoScrollTimer = mTimer1
    }


    /**
     * The prefix keeps a previous-day view and a today view of the same activity under separate
     * keys. A reused view is rebound with `setCycle`; a new one is added to `hourGrid`.
     */
    fun getOrCreateElementView(previous: Boolean, activity: TimetableElement): ElementViewMvc {
        val prefix = if (previous) "VIEW_RECYCLE_PREFIX_YESTERDAY" else "VIEW_RECYCLE_PREFIX_TODAY"
        val tag = prefix + activity.renderIdentifier
        var elementView = recycledViews.remove(tag)
        if (elementView == null) {
            elementView = viewMvcFactory.createElementHolder(rootView.findViewById<ConstraintLayout>(R.id.hour_grid), tag, previous, activity, dayOfWeek, false)
            hourGrid.addView(elementView.rootView)
        } else {
            elementView.setCycle(activity)
        }
        elementView.listeners.add(this)
        return elementView
    }


    /**
     * Shown only when today's `Calendar.DAY_OF_WEEK` equals `dayOfWeek`. The time becomes
     * fractional hours: 14:30 gives 14.5. With 60px rows, a 60px `full_day_hour_height` and a 12px
     * circle, the top is 870 + 30 - 6 = 894px.
     */
    fun updateCurrentHourIndicatorPosition() {
        val now = Calendar.getInstance()
        if (now[Calendar.DAY_OF_WEEK] != dayOfWeek) {
            currentHourIndicator.visibility = View.GONE
        } else {
            val layoutParams = currentHourIndicator.layoutParams as ViewGroup.MarginLayoutParams
            val hourHeight = context.resources.getDimensionPixelSize(R.dimen.hour_height).toFloat()
            val time = (now[Calendar.HOUR_OF_DAY].toFloat()
                    + now[Calendar.MINUTE] / 60f
                    + now[Calendar.SECOND] / 3600f
                    + now[Calendar.MILLISECOND] / 3600000f)
            layoutParams.topMargin = (hourHeight * time + context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
                    - context.resources.getDimensionPixelSize(R.dimen.circle_current_hour_indicator_size) / 2f).toInt()
            currentHourIndicator.layoutParams = layoutParams
            currentHourIndicator.visibility = View.VISIBLE
        }
    }

    override fun onProviderReady(buttonTimetableElement: TimetableElementProvider) {
        controller.onElementSelected(buttonTimetableElement)
    }



    override fun getHourBlockView(): HourBlockView {
        return hourBlock
    }

    /**
     * `position` is a pixel offset. Nothing happens until the grid has been measured. The flag
     * stops this scroll from reaching `controller.onScrollChanged`.
     */
    override fun scrollToHour(position: Int) {
        if (hourGrid.measuredHeight == 0) return
        ignoreScrollEvents = true
        scrollView.scrollY = position
        ignoreScrollEvents = false
    }



    /**
     * Keeps only entries that spill over from the previous weekday. Each entry's start is placed
     * on the day before `dayOfWeek` and its duration is added. The entry is kept if the end falls
     * on `dayOfWeek` after midnight. Starting 23:00 for 120 minutes ends at 01:00 and is kept.
     * Ending exactly at 00:00, or at 23:30 the day before, is dropped.
     */
    override fun showEvents(list: ArrayList<TimetableElement>?, week: Week?) {
        val previousDayStartVisibilityOfSameDay = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(previousDayStartVisibilityOfSameDay)
        todayEntries = ArrayList<TimetableElement>()
        list?.let {
            todayEntries?.addAll(it.filter {

                //If the activity ends before midnight it's considered as not displayed
                CalendarUtils.resetToStartOfDay(previousDayStartVisibilityOfSameDay)
                previousDayStartVisibilityOfSameDay.set(Calendar.DAY_OF_WEEK, dayOfWeek)
                previousDayStartVisibilityOfSameDay.add(Calendar.DAY_OF_WEEK, -1)
                previousDayStartVisibilityOfSameDay.set(Calendar.HOUR_OF_DAY, it.startHour)
                previousDayStartVisibilityOfSameDay.set(Calendar.MINUTE, it.startMinute)
                previousDayStartVisibilityOfSameDay.add(Calendar.MINUTE, it.durationInMinutes)
                previousDayStartVisibilityOfSameDay.get(Calendar.DAY_OF_WEEK) == dayOfWeek && (previousDayStartVisibilityOfSameDay.get(Calendar.HOUR_OF_DAY) > 0 || previousDayStartVisibilityOfSameDay.get(Calendar.MINUTE) > 0)
            })
        }
        // Holds the week's activities for `dayOfWeek` as they are, without filtering.
        tomorrowEntries = week?.activitiesByDay?.get(dayOfWeek)

        synchronized(this) {
            scrollView.post(BoardLayoutTask(this))
        }
            // Posted after the layout task on the same queue, so it runs after it. On the first
            // load it hides the progress bar, restores the scroll while the view is invisible,
            // then fades the content in.
            scrollView.post {
                week?.apply {  scrollView.setBackgroundColor(getColor()) }
                if (loadingView?.visibility == View.VISIBLE) {
                    loadingView?.visibility = View.GONE
                    scrollView.visibility = View.INVISIBLE
                    scrollToHour(controller.scrollPosition)
                    scrollView.visibility = View.VISIBLE
                    scrollView.alpha = 0f
                    scrollView.animate()?.alpha(1f)
                }
            }
    }


    /**
     * Does nothing if the element has no cycle. Otherwise it shows the element's start time and
     * anchors the label above the element, at its start edge.
     */
    override fun bindSelectedElement(viewMvcFullTimetableElement: ElementViewMvc) {
        viewMvcFullTimetableElement.cycle?.apply {
            selectedElementMvc = viewMvcFullTimetableElement

            val currentHour = Calendar.getInstance()
            CalendarUtils.resetToStartOfDay(currentHour)
            currentHour.set(Calendar.HOUR_OF_DAY, this.startHour)
            currentHour.set(Calendar.MINUTE, this.startMinute)
            draggedTimeLabel?.text = DateFormatter.dateFormatSameDay!!.format(currentHour.time)

            //Animate the appearance
            draggedTimeLabel?.animate()?.setDuration(150)?.alpha(1f)

            //Match the position of the dragged element
            draggedTimeLabel?.let { label ->
                val bannerLayoutParam = label.layoutParams as ConstraintLayout.LayoutParams
                bannerLayoutParam.marginStart = viewMvcFullTimetableElement.rootView.paddingStart
                bannerLayoutParam.startToStart = selectedElementMvc?.rootView?.id ?: ConstraintLayout.LayoutParams.UNSET
                bannerLayoutParam.bottomToTop = selectedElementMvc?.rootView?.id ?: ConstraintLayout.LayoutParams.UNSET
                label.layoutParams = bannerLayoutParam
            }
        }
    }

    fun updateDraggedIndicator(eventY: Float) {

        // The start minute the selected element had before this move; 0 if nothing is selected.
        val initialTime = selectedElementMvc?.getStartMinute() ?: 0
        // Top of the dragged element in content pixels: scroll offset plus touch y, minus the grid
        // padding and the touch offset inside the element. Hour h's line lies full_day_hour_height
        // / 2 plus h hour rows down: with 60px rows and a 30px offset, 750px maps to 720 minutes,
        // which is 12:00. The result is rounded down to 5 minutes, and negative values
        // become 0.
        val scrollY = scrollView.scrollY + eventY - hourGrid.paddingTop - (selectedElementMvc?.touchY ?: 0f)

        //Find the time at the dragged position, rounded down to 5 minutes
        val minuteOfDay = (((scrollY - context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2) / context.resources.getDimensionPixelSize(R.dimen.hour_height) * 60).toInt() / 5 * 5).coerceAtLeast(0)

        //Update the text if that time is not equals to the initial start time
        if (minuteOfDay != initialTime) {
            // This runs only when the 5-minute step changes. For example, `minuteOfDay` 725 gives
            // 12:05.
            val currentHour = Calendar.getInstance()
            CalendarUtils.resetToStartOfDay(currentHour)
            currentHour.set(Calendar.HOUR_OF_DAY, 0)
            currentHour.add(Calendar.MINUTE, minuteOfDay)
            draggedTimeLabel?.text = DateFormatter.dateFormatSameDay!!.format(currentHour.time)

            // The new time goes into the selected cycle and into every entry in both lists with
            // the same `renderIdentifier`. The relayout posted below then places the element from
            // these values.
            selectedElementMvc?.cycle?.startHour = currentHour[Calendar.HOUR_OF_DAY]
            selectedElementMvc?.cycle?.startMinute = currentHour[Calendar.MINUTE]

            todayEntries?.forEach {
                if (it.renderIdentifier == selectedElementMvc?.cycle?.renderIdentifier) {
                    it.startHour = currentHour[Calendar.HOUR_OF_DAY]
                    it.startMinute = currentHour[Calendar.MINUTE]
                }
            }

            tomorrowEntries?.forEach {
                if (it.renderIdentifier == selectedElementMvc?.cycle?.renderIdentifier) {
                    it.startHour = currentHour[Calendar.HOUR_OF_DAY]
                    it.startMinute = currentHour[Calendar.MINUTE]
                }
            }


            synchronized(this) {
                scrollView.post(BoardLayoutTask(this))
            }
        }
    }

    companion object {
        /**
         * `Handler()` with no looper binds to the thread that first loads the class. All instances
         * share it and tell their hide callbacks apart by the instance token.
         */
        val mainHandler: Handler = Handler()
        /**
         * Refresh interval, in milliseconds, for the current-time indicator.
         */
        private const val PERIOD: Long = 6000
    }
}
