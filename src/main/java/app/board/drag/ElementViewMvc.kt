/*
 * Shows one timetable element as a tinted, rounded block inside a ConstraintLayout and keeps its
 * size and place in step with the element's minutes. Construction inflates the layout, wires
 * touch, long-click and click handlers that hand this holder to its listeners, then binds content.
 * Height comes from end minus start minute, and the top margin from the start minute, each scaled
 * by the hour height; the attach methods tie the sides to neighbour views. setCycle rebinds the
 * holder to another element and resets corners, label and constraints.
 */
package app.board.drag

import android.animation.LayoutTransition
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import app.element.TimetableElement
import app.timetable.main.ElementProviderCallback
import app.timetable.main.TimetableElementProvider
import app.ui.base.ListenerBaseView
import app.util.setDebouncedClickListener
import app.timetable.view.CalendarUtils
import app.util.AnimationSettings
import com.melrotor.timetable.R
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * overnight marks the part of an element that runs into the next day: its start is taken as minute
 * 0 and its end minute is moved back by 1440.
 */
class ElementViewMvc(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    @JvmField val recycleIdentifier: String,
    @JvmField val overnight: Boolean,
    cycle: TimetableElement?,
    elementIndex: Int,
    @JvmField val compact: Boolean
) : ListenerBaseView<ElementViewMvc.TimetableListener>(), TimetableElementProvider {
    /**
     * With null, bindContent does nothing and both minute getters return 0.
     */
    @JvmField
    var cycle: TimetableElement? = cycle

    /**
     * Pixels per hour; every minute-to-pixel conversion below is minutes / 60 * hourHeight.
     */
    private val hourHeight =
        layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_height)

    @JvmField
    var calendar: Calendar = Calendar.getInstance()

    @JvmField
    var elementIndex: Int = 0

    // Half an hour row, added on top of every computed top margin
    private var topOffset = 0

    fun getStartMinute(): Int {
        return if (overnight) {
            0
        } else {
            cycle?.startMinuteOfDay ?: 0
        }
    }

    /**
     * The end is kept at least 10 minutes after the start and at most 1440. Example: overnight
     * with endMinuteOfDay 1530 gives 1530 - 1440 = 90, start 0, result 90; a normal element from
     * 600 to 605 gives 610.
     */
    fun getEndMinute(): Int {
        if (cycle != null) {
            var endTime = cycle!!.endMinuteOfDay
            if (overnight) {
                endTime -= 24 * 60
            }
            return min(max(getStartMinute() + 10, endTime), 24 * 60)
        }
        return 0
    }

    /**
     * Set by ElementTouchListener from the first pointer of each touch-down on the background.
     */
    @JvmField
    var touchY: Float = 0f
    private var labelHidden = false
    /**
     * INVISIBLE keeps the label's space, so hiding it does not move the other children.
     */
    fun setLabelHidden(b: Boolean) {
        labelHidden = b
        if (b) {
            rootView.findViewById<View>(R.id.text_view_label).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<View>(R.id.text_view_label).visibility = View.VISIBLE
        }
    }

    // Corners that stay rounded: top left, top right, bottom right, bottom left
    private val cornerFlags =
        arrayOf(true, true, true, true)

    /**
     * Corners only lose rounding here: each flag is ANDed with its argument, so a corner squared
     * by an earlier call stays square until setCycle resets the flags. Each call builds a fresh
     * background, masks its ripple layer with the resulting rounded rectangle and tints it.
     */
    fun applyCornerRadii(isTopLeftRounded: Boolean, isTopRightRounded: Boolean, isBottomRightRounded: Boolean, isBottomLeftRounded: Boolean) {
        val rootView = rootView
        val drawable = rootView.context.getDrawable(R.drawable.ripple_effect_base)!!
        // Its own state, so the tint and mask below reach no other element's drawable.
        drawable.mutate()
        val tintedDrawable = DrawableCompat.wrap(drawable)
        // Eight values, an x and y radius per corner in the order top left, top right, bottom
        // right, bottom left, as RoundRectShape expects.
        val radii = FloatArray(8) {
            rootView.context.resources.getDimensionPixelSize(R.dimen.timetable_element_corner_radius)
                .toFloat()
        }

        cornerFlags[0] = cornerFlags[0] && isTopLeftRounded
        cornerFlags[1] = cornerFlags[1] && isTopRightRounded
        cornerFlags[2] = cornerFlags[2] && isBottomRightRounded
        cornerFlags[3] = cornerFlags[3] && isBottomLeftRounded

        // Example: flags true, false, true, true zero only indices 2 and 3, squaring the top right
        // corner.
        if (!cornerFlags[0]) {
            radii[0] = 0f
            radii[1] = 0f
        }
        if (!cornerFlags[1]) {
            radii[2] = 0f
            radii[3] = 0f
        }
        if (!cornerFlags[2]) {
            radii[4] = 0f
            radii[5] = 0f
        }
        if (!cornerFlags[3]) {
            radii[6] = 0f
            radii[7] = 0f
        }

        val mask = RoundRectShape(radii, null, null)
        val maskDrawable = android.graphics.drawable.ShapeDrawable(mask)
        maskDrawable.paint.color = Color.WHITE
        // The mask replaces the android.R.id.background layer only when the wrapped drawable is a
        // RippleDrawable; otherwise just the tint applies.
        if (tintedDrawable is RippleDrawable) {
            tintedDrawable.setDrawableByLayerId(
                android.R.id.background,
                maskDrawable
            )
        }
        // colorIndex is used as a colour int; with no element the block is tinted red.
        tintedDrawable.setTint(cycle?.colorIndex ?: Color.RED)
        tintedDrawable.setTintMode(PorterDuff.Mode.MULTIPLY)
        val containerForBackground =
            rootView.findViewById<RelativeLayout>(R.id.container_for_background)
        containerForBackground.background = tintedDrawable
    }

    /**
     * rootView must be set before the handlers and bindContent look up its children.
     */
    init {
        val layoutResource = R.layout.button_timetable_element_full
        rootView = layoutInflater.inflate(layoutResource, parent, false)
        with(rootView as ViewGroup) {
            // With animations off the transition is removed; otherwise CHANGING transitions are
            // turned on at 75 ms, so child size changes animate.
            if (AnimationSettings.animationsDisabled) {
                layoutTransition = null
            } else {
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                layoutTransition.setDuration(75)
            }
        }
        topOffset =
            layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        // A generated id lets neighbouring views name this block in their constraints.
        rootView.id = View.generateViewId()
        rootView.findViewById<RelativeLayout>(R.id.container_for_background)
            .setOnTouchListener(ElementTouchListener(this))
        rootView.findViewById<RelativeLayout>(R.id.container_for_background)
            .setOnLongClickListener(ElementLongClickListener(this))
        rootView.findViewById<RelativeLayout>(R.id.container_for_background)
            .setDebouncedClickListener {
                // A click passes this holder, as a TimetableElementProvider, to onProviderReady of
                // every listener.
                listeners.forEach { l -> l.onProviderReady(this) }
            }
        bindContent()
    }

    /**
     * Does nothing without an element, so views keep what an earlier element set. Compact mode
     * hides the reminder and break icons and sets the room block width to 0.
     */
    fun bindContent() {
        if (cycle != null) {
            with(rootView) {
                val context = context
                val label = cycle!!.label
                val colourIndex = cycle!!.colorIndex
                // The inflated background shares its state with every element's until mutated.
                findViewById<RelativeLayout>(R.id.container_for_background).background.mutate()
                val tintedDrawable = DrawableCompat.wrap(
                    findViewById<RelativeLayout>(R.id.container_for_background).background
                )
                tintedDrawable.setTint(colourIndex)
                tintedDrawable.setTintMode(PorterDuff.Mode.MULTIPLY)
                findViewById<RelativeLayout>(R.id.container_for_background)
                    .background = tintedDrawable
                findViewById<TextView>(R.id.text_view_label).text = label
                findViewById<TextView>(R.id.text_view_room).text = cycle!!.description
                if (compact || cycle!!.description.isBlank()) {
                    findViewById<ConstraintLayout>(R.id.block_room).layoutParams
                        .apply {
                            width = 0
                        }.let {
                        findViewById<ConstraintLayout>(R.id.block_room).layoutParams = it
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.block_room).layoutParams
                        .apply {
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                        }.let {
                        findViewById<ConstraintLayout>(R.id.block_room).layoutParams = it
                    }
                }
                // Icons take the label's current text colour so they match it on any tint.
                findViewById<AppCompatImageView>(R.id.image_view_room).drawable.setTint(
                    findViewById<TextView>(R.id.text_view_label).currentTextColor
                )
                val reminder = cycle!!.reminder
                if (compact || !reminder.reminderIsActive) {
                    CalendarUtils.hide(findViewById<AppCompatImageView>(R.id.image_view_reminder))
                } else {
                    CalendarUtils.show(findViewById<AppCompatImageView>(R.id.image_view_reminder).apply {
                        setImageDrawable(reminder.getIcon(context))
                    })
                }
                // The break icon shows only for a break element outside compact mode; otherwise it
                // is made INVISIBLE with width 0.
                if (compact || !cycle!!.isBreak) {
                    findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).layoutParams = 0.let {
                        findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).layoutParams
                            .apply {
                                this.width = 0
                            }
                    }
                    findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).visibility = View.INVISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).layoutParams = 0.let {
                        findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).layoutParams
                            .apply {
                                this.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                    }
                    findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).drawable.setTint(
                        findViewById<TextView>(R.id.text_view_label).currentTextColor
                    )
                    findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Skipped while the view has no parent, because the top constraint uses the parent's id.
     * Height is the minute span in pixels, truncated: start 600, end 690 and hourHeight 120 give
     * 90 / 60 * 120 = 180. Width 0 lets the side constraints decide the width. layoutParams must
     * be ConstraintLayout.LayoutParams or the cast throws.
     */
    fun updateHeight() {
        with(rootView) {
            val parentAccess = parent
            if (parentAccess != null) {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = 0
                    topToTop = (parent as View).id
                    height =
                        ((getEndMinute() - getStartMinute()).let { difference -> difference / 60f * hourHeight }).toInt()
                }.also {
                    layoutParams = it
                }
            }
        }
    }

    /**
     * Top margin is topOffset plus the start minute in pixels, rounded: start 90 with hourHeight
     * 120 gives topOffset + 180. The start follows startNeighbour's end; a double column ends at
     * endNeighbour's end, otherwise at its start. Each -1 clears the other constraint of a pair so
     * only one stays in force.
     */
    fun attachToNeighbours(startNeighbour: View, endNeighbour: View, isDoubleColumn: Boolean) {
        with(rootView) {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin =
                    topOffset + ((getStartMinute() / 60f * hourHeight).roundToInt())
                startToStart = -1
                startToEnd = startNeighbour.id
                marginStart = 0
                if (isDoubleColumn) {
                    endToStart = -1
                    endToEnd = endNeighbour.id
                } else {
                    endToEnd = -1
                    endToStart = endNeighbour.id
                }
            }.also {
                layoutParams = it
            }
        }
    }

    /**
     * Same as attachToNeighbours, except the start aligns with startNeighbour's start and is
     * indented by the sum of the delimiter take-off and full-day hour width dimensions.
     */
    fun attachToNeighboursWithOffset(startNeighbour: View, endNeighbour: View, isDoubleColumn: Boolean) {
        with(rootView) {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin =
                    topOffset + ((getStartMinute() / 60f * hourHeight).roundToInt())
                startToStart = startNeighbour.id
                marginStart =
                    startNeighbour.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off) + startNeighbour.context.resources.getDimensionPixelSize(
                        R.dimen.full_day_hour_width
                    )
                if (isDoubleColumn) {
                    endToStart = -1
                    endToEnd = endNeighbour.id
                } else {
                    endToEnd = -1
                    endToStart = endNeighbour.id
                }
            }.also {
                layoutParams = it
            }
        }
    }

    /**
     * Flags are reset first because applyCornerRadii only ANDs them; passing all true then makes
     * every corner round again. All four side constraints are cleared so the previous element's
     * neighbours do not linger; the attach methods set new ones.
     */
    fun setCycle(activityWithCycle: TimetableElement) {
        cycle = activityWithCycle

        cornerFlags[0] = true
        cornerFlags[1] = true
        cornerFlags[2] = true
        cornerFlags[3] = true
        applyCornerRadii(true, true, true, true)
        setLabelHidden(false)

        rootView.apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = -1
                startToEnd = -1
                endToStart = -1
                endToEnd = -1
            }.let {
                layoutParams = it
            }
        }
        bindContent()
    }

    /**
     * bindSelectedElement is called on long press, before the drag starts.
     */
    interface TimetableListener : ElementProviderCallback {
        fun bindSelectedElement(selected: ElementViewMvc)
    }

    /**
     * Returns the current element, which setCycle may replace; null when none is bound.
     */
    override fun getTimetableElement(): TimetableElement? {
        return cycle
    }
}
