/*
 * Lays out one week of timetable elements on a WeekViewMvc and runs as a Runnable. It first
 * returns the previous run's element views to the view's recycler. For each of the seven days it
 * builds views for activities carried over past midnight and for the day's own sorted activities,
 * groups overlapping ones, and constrains each into columns between the day grid and the next
 * day's anchor. A second pass merges an element at the left edge of a day with an element of the
 * previous day that has the same cycle index and label, giving both one shared label. The run
 * reads and changes elementsByDay, mRecycledActivityViews, dayLabels and hourGrid on the view, and
 * ends by scrolling to the controller's current hour.
 */
package app.timetable.week

import android.graphics.Rect
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.board.drag.ElementViewMvc
import app.data.join.Week
import app.timetable.view.CalendarUtils
import app.element.TimetableElement
import com.melrotor.timetable.R
import java.util.Calendar
import kotlin.math.max

/**
 * Takes care of all the layout computations required to draw the elements on the week view.
 */
class WeekLayoutTask(
    val weekView: WeekViewMvc,
    val lessons: ArrayList<TimetableElement>,
    val week: Week
) : Runnable {

    /**
     * Adds and removes children of hourGrid and rewrites layout params, so it has to run on the
     * thread that owns the view hierarchy; each run replaces the whole result of the previous one.
     */
    override fun run() {
        // Move elements to recycler
        for (list in weekView.elementsByDay) {
            // Elements are keyed by recycleIdentifier, so two old elements with the same
            // identifier leave only the later one in the recycler map.
            for (element in list) {
                // Tell the recycler that the element has been detached and is ready to be reused
                weekView.mRecycledActivityViews.put(element.recycleIdentifier, element)

                // Detach the element from this week view
                element.listeners.remove(weekView)
            }
        }

        // Reset element list
        weekView.elementsByDay.clear()

        // Clear dayLabels
        for (label in weekView.dayLabels) {
            // These labels are the group labels added by the merge pass below, so they are rebuilt
            // from scratch on every run.
            weekView.hourGrid.removeView(label)
        }
        weekView.dayLabels.clear()

        // Create view inflater (needed for dayLabels)
        val inflater = LayoutInflater.from(weekView.rootView.context)

        // Compute activity placement and collisions
        var notSelectedActivities = ArrayList(lessons)
        // calendar walks the week one day per iteration, starting at the week's first day and
        // keeping that value's time of day.
        val calendar = Calendar.getInstance()
        calendar.time = week.firstDayOfWeek.time

        // Scratch calendar, rewritten for every candidate activity in the carry-over check.
        val beforeCalendar = Calendar.getInstance()
        beforeCalendar.time = calendar.time

        for (weekday in 1..7) {
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // Find all activities that got cut off from the day before and move them to this day
            val toRemove = ArrayList<TimetableElement>()
            // Candidates are the previous day's activities; on the first day they are all the
            // lessons passed in, so any lesson running past midnight into the week's first day is
            // carried over.
            for (item in notSelectedActivities) {
                // Rebuilds the activity's end relative to the previous day: start of day, same
                // weekday as calendar, back one day, then start time plus duration. Example: a
                // 22:00 start with 180 minutes ends at 01:00 on dayOfWeek, so the activity is
                // kept.
                CalendarUtils.resetToStartOfDay(beforeCalendar)
                beforeCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
                beforeCalendar.add(Calendar.DAY_OF_WEEK, -1)
                beforeCalendar.set(Calendar.HOUR_OF_DAY, item.startHour)
                beforeCalendar.set(Calendar.MINUTE, item.startMinute)
                beforeCalendar.add(Calendar.MINUTE, item.durationInMinutes)
                // An end of exactly 00:00 on dayOfWeek fails the hour-or-minute test, so an
                // activity ending at midnight is not carried over.
                if (beforeCalendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek
                    && (beforeCalendar.get(Calendar.HOUR_OF_DAY) > 0 || beforeCalendar.get(Calendar.MINUTE) > 0)) {
                    toRemove.add(item)
                }
            }
            // Keep only the activities that reach into this day
            notSelectedActivities.clear()
            notSelectedActivities.addAll(toRemove)

            // Grid views and anchors are looked up by a zero-based index, while dayOfWeek is the
            // Calendar weekday constant used to index activitiesByDay.
            val dayGrid = weekView.getDayGridView(weekday - 1)
            val nextGap = weekView.getNextDayAnchor(weekday - 1)

            // This list belongs to week and is sorted in place below, so the sorted order stays in
            // week.activitiesByDay and in the next day's carry-over candidates.
            val list: ArrayList<TimetableElement> = week.activitiesByDay[dayOfWeek]

            val dayActivities = ArrayList<ElementViewMvc>()
            val activityViews = ArrayList<ElementViewMvc>()

            // Overtime activities from the day before are added first
            for (item in notSelectedActivities) {
                // Carried-over items are flagged overnight, which gives them the previous day's
                // timestamp further down.
                val element = weekView.obtainElementView(overnight = true, day = dayOfWeek, element = item)
                activityViews.add(element)
            }

            // Sort the regular activities by their start time
            list.sortWith(compareBy<TimetableElement>({ it.startHour }, { it.startMinute }))
            for (item in list) {
                val element = weekView.obtainElementView(overnight = false, day = dayOfWeek, element = item)
                activityViews.add(element)
            }

            // Update the element's sizes and bounds
            for (item in activityViews) {
                // Sizes are refreshed before any collision or column logic reads start and end
                // minutes from these views.
                item.updateHeight()
            }

            // Add recomputed activities to the list
            dayActivities.addAll(activityViews)

            // Group all elements by collision
            val collisionGroups = ArrayList<ArrayList<ElementViewMvc>>()
            // Single sweep that assumes ascending starts: a group keeps taking the next element
            // while it starts before the latest end seen so far. Example: 480–540, 510–600 and
            // 570–630 form one group because 570 < 600; a later element starting at 660 opens a
            // new group.
            run {
                var index = 0
                while (index < activityViews.size) {
                    val group = ArrayList<ElementViewMvc>()
                    collisionGroups.add(group)
                    val first = activityViews[index]
                    group.add(first)
                    var collisionUntil = first.getEndMinute()
                    for (element in activityViews.subList(index + 1, activityViews.size)) {
                        if (element.getStartMinute() < collisionUntil) {
                            group.add(element)
                            collisionUntil = max(collisionUntil, element.getEndMinute())
                            // index moves once per absorbed element, and the increment after the
                            // loop skips the group's first element, so the outer loop resumes
                            // right after the group.
                            index++
                        } else {
                            break
                        }
                    }
                    index++
                }
            }

            // Layout the collision groups
            for (group in collisionGroups) {

                // If the group contains only one element, we simply let it stretch to the full width of the day
                if (group.size == 1) {
                    // Just one element
                    val element = group[0]
                    // A lone element runs from the day grid to nextGap, and the flag is true just
                    // as in the multi-column case whenever the right edge is nextGap.
                    element.attachToNeighbours(dayGrid, nextGap, true)
                } else {
                    val columns = ArrayList<ArrayList<ElementViewMvc>>()

                    // Assign collision column
                    group[0].elementIndex = 0
                    // The second element of a group always overlaps the first, since it joined
                    // only by starting before the first one's end, so the first two elements get
                    // separate columns without a check.
                    columns.add(ArrayList())
                    columns[0].add(group[0])
                    group[1].elementIndex = 1
                    columns.add(ArrayList())
                    columns[1].add(group[1])

                    for (me in group.subList(2, group.size)) {
                        var foundColumn = false
                        // First fit: the element goes into the lowest column whose last element
                        // ends at or before its start. Example: with columns ending at 540 and
                        // 600, an element starting at 540 goes into column 0.
                        for (columnIndex in columns.indices) {
                            val column = columns[columnIndex]
                            if (column.last().getEndMinute() <= me.getStartMinute()) {
                                column.add(me)
                                me.elementIndex = columnIndex
                                foundColumn = true
                                break
                            }
                        }
                        // No column is free, so a new column opens on the right and elementIndex
                        // records its position.
                        if (!foundColumn) {
                            val newList = ArrayList<ElementViewMvc>()
                            me.elementIndex = columns.size
                            newList.add(me)
                            columns.add(newList)
                        }
                    }

                    // Elements in this last column have no column to their right and keep nextGap
                    // as their right edge.
                    val maxColumnIndex = columns.size - 1

                    // Attach every element between the intersecting elements of the neighbouring columns
                    for (item in group) {
                        // Decide left constraint
                        var leftConstraint: View? = null
                        // Column 0 elements start at the day grid; the others are constrained to
                        // an intersecting element in the column just to their left.
                        if (item.elementIndex != 0) {
                            val columnsLeft = columns[item.elementIndex - 1]
                            for (other in columnsLeft) {
                                // Any of the four tests counts as intersection. Example: other
                                // 480–540 and item 540–600 match the fourth test, since 540 <= 540
                                // and 540 < 600.
                                val intersects = (other.getStartMinute() <= item.getStartMinute() && item.getStartMinute() < other.getEndMinute())
                                        || (other.getStartMinute() <= item.getEndMinute() && item.getEndMinute() < other.getEndMinute())
                                        || (item.getStartMinute() <= other.getStartMinute() && other.getStartMinute() < item.getEndMinute())
                                        || (item.getStartMinute() <= other.getEndMinute() && other.getEndMinute() < item.getEndMinute())
                                // The loop does not break, so the last intersecting element of the
                                // left column becomes the left constraint; with none, the check
                                // below throws IllegalStateException.
                                if (!intersects) {
                                    continue
                                }

                                // The two elements intersect
                                leftConstraint = other.rootView
                            }
                            // There should be at least one intersecting element in the left column
                            check(leftConstraint != null)
                        }

                        // Decide right constraint
                        var rightConstraint: View = nextGap
                        if (item.elementIndex != maxColumnIndex) {
                            // Columns are scanned left to right; the first column holding any
                            // intersecting element supplies the right edge, and that edge is the
                            // column's first element, not the intersecting one.
                            outerLoop@for (idx in item.elementIndex + 1 until columns.size) {
                                val columnsRight = columns[idx]
                                for (other in columnsRight) {
                                    val intersects = (other.getStartMinute() <= item.getStartMinute() && item.getStartMinute() < other.getEndMinute())
                                            || (other.getStartMinute() <= item.getEndMinute() && item.getEndMinute() < other.getEndMinute())
                                            || (item.getStartMinute() <= other.getStartMinute() && other.getStartMinute() < item.getEndMinute())
                                            || (item.getStartMinute() <= other.getEndMinute() && other.getEndMinute() < item.getEndMinute())
                                    if (!intersects) {
                                        continue
                                    }

                                    // The two elements intersect
                                    rightConstraint = columnsRight[0].rootView
                                    break@outerLoop
                                }
                            }
                        }

                        // Column 0 elements fall back to dayGrid on the left; the flag tells
                        // attachToNeighbours whether the right edge is the next day's anchor.
                        item.attachToNeighbours(leftConstraint ?: dayGrid, rightConstraint, rightConstraint == nextGap)
                    }
                }
            }

            // Set calendar day to this day
            // Overnight activities belong to the previous day
            for (item in dayActivities) {
                // calendar points at this day here; it is moved back one day and then restored, so
                // overnight items get the previous day's timestamp without disturbing the walk.
                if (item.overnight) {
                    // Process on the previous day
                    calendar.add(Calendar.DAY_OF_WEEK, -1)
                    item.calendar.timeInMillis = calendar.timeInMillis
                    calendar.add(Calendar.DAY_OF_WEEK, 1)
                } else {
                    item.calendar.timeInMillis = calendar.timeInMillis
                }
            }

            weekView.elementsByDay.add(dayActivities)

            // This day's sorted list becomes the candidate set for the next day's carry-over
            // check.
            notSelectedActivities = ArrayList(week.activitiesByDay[dayOfWeek])

            calendar.add(Calendar.DAY_OF_WEEK, 1)
        }

        // Now that activities are laid out vertically, we must determine if we need to group them
        var previousDay = ArrayList<ElementViewMvc>()
        val day = Calendar.getInstance()
        day.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        day.add(Calendar.DAY_OF_WEEK, -1)
        // parentMapping maps a view id to the previous-day element it was merged with, forming
        // chains across consecutive days; labelMapping maps the id at the head of a chain to its
        // shared label.
        val parentMapping = SparseArray<ElementViewMvc>()
        val labelMapping = SparseArray<TextView>()
        var weekday = 0
        for (dayActivities in weekView.elementsByDay) {
            day.add(Calendar.DAY_OF_WEEK, 1)
            for (item in dayActivities) {
                val cycle = item.cycle
                // An element without a cycle ends the whole pass: the view is scrolled and the
                // method returns, skipping the remaining merges and the recycler cleanup at the
                // end.
                if (cycle == null) {
                    weekView.scrollToHour(weekView.controller.currentHour())
                    return
                }
                val layoutParams = item.rootView.layoutParams as ConstraintLayout.LayoutParams
                val gridID = weekView.getDayGridView(weekday).id
                // Only elements whose start is constrained to the end of this day's grid view can
                // merge with the previous day.
                if (layoutParams.startToEnd == gridID) {
                    // Only the vertical extent from topMargin and height matters; a width of 1
                    // makes horizontal overlap always hold. Example: topMargin 100 and height 60
                    // give 100 to 160.
                    val r = Rect(0, layoutParams.topMargin, 1, layoutParams.topMargin + layoutParams.height)
                    for (other in previousDay) {
                        var hideLabel = false
                        val cycleOther = other.cycle
                        if (cycleOther == null) {
                            weekView.scrollToHour(weekView.controller.currentHour())
                            return
                        }
                        val viewsForParent = ArrayList<View>()
                        val otherLayoutParams = other.rootView.layoutParams as ConstraintLayout.LayoutParams
                        // A previous-day element qualifies only if its end is constrained to this
                        // day's grid view and its cycle has the same index and label.
                        if (otherLayoutParams.endToEnd == gridID
                            && cycle.indexInCycle == cycleOther.indexInCycle
                            && cycle.label == cycleOther.label) {
                            val otherRect = Rect(0, otherLayoutParams.topMargin, 1, otherLayoutParams.topMargin + otherLayoutParams.height)
                            // intersect changes the Rect it is called on, so it works on a copy
                            // and otherRect stays intact for the corner tests; Rect.intersect
                            // needs strict overlap, so rects that only touch do not merge.
                            if (Rect(otherRect).intersect(r)) {
                                hideLabel = true
                                viewsForParent.add(other.rootView)

                                // Only display top OR bottom rounded corners (but not both)
                                item.applyCornerRadii(
                                    isTopLeftRounded = !(otherRect.top <= r.top && r.top <= otherRect.bottom),
                                    isTopRightRounded = true,
                                    isBottomRightRounded = true,
                                    isBottomLeftRounded = !(otherRect.top <= r.bottom && r.bottom <= otherRect.bottom)
                                )
                                // A corner is squared where it lies within the other element's
                                // vertical span. Example: r 100–160 and otherRect 80–130 square
                                // the item's top-left and the other's bottom-right, while the
                                // other corners stay rounded.
                                other.applyCornerRadii(
                                    isTopLeftRounded = true,
                                    isTopRightRounded = !(r.top <= otherRect.top && otherRect.top <= r.bottom),
                                    isBottomRightRounded = !(r.top <= otherRect.bottom && otherRect.bottom <= r.bottom),
                                    isBottomLeftRounded = true)

                                // Both elements hide their own labels in favour of the single
                                // group label created or stretched below.
                                item.setLabelHidden(true)
                                other.setLabelHidden(true)

                                // Storing item under its own id lets a later day's element follow
                                // the chain back through it.
                                parentMapping.put(item.rootView.id, other)
                                var element: Int = other.rootView.id
                                var e2: ElementViewMvc?
                                e2 = parentMapping[element]
                                // Follows the chain back to its earliest element; e.g. a Wednesday
                                // item merged with Tuesday, which already maps to Monday, looks up
                                // the label under Monday's id.
                                var topMostElement = other // For chaining
                                while (e2 != null) {
                                    topMostElement = e2
                                    element = e2.rootView.id
                                    e2 = parentMapping[element]
                                }
                                var label = labelMapping[element]
                                if (label == null) {
                                    // Inflated with hourGrid for its layout params but not
                                    // attached, then added explicitly; it spans from the chain
                                    // head's top, bottom and start to the current item's end.
                                    label = inflater.inflate(R.layout.textview_grouped_timetable_element_week, weekView.hourGrid, false) as TextView
                                    weekView.hourGrid.addView(label)

                                    val contentLayoutParams = label.layoutParams as ConstraintLayout.LayoutParams
                                    contentLayoutParams.topToTop = topMostElement.rootView.id
                                    contentLayoutParams.bottomToBottom = topMostElement.rootView.id
                                    contentLayoutParams.endToEnd = item.rootView.id
                                    contentLayoutParams.startToStart = topMostElement.rootView.id
                                    label.layoutParams = contentLayoutParams

                                    label.text = cycle.label

                                    labelMapping.put(element, label)
                                    // Recording the label in dayLabels lets the next run remove it
                                    // from hourGrid.
                                    weekView.dayLabels.add(label)
                                }

                                // Stretch the label to the end of the current element
                                val contentLayoutParams = label.layoutParams as ConstraintLayout.LayoutParams
                                // Runs on every merge, so an existing label is stretched to the
                                // newest element in the chain.
                                contentLayoutParams.endToEnd = item.rootView.id
                                label.layoutParams = contentLayoutParams
                            }
                        }

                        // Not grouped at hour, leave group
                        if (!hideLabel) {
                            val idAfter = item.rootView.id
                            for (e in viewsForParent) {
                                val params = e.layoutParams as ConstraintLayout.LayoutParams
                                params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                params.endToStart = idAfter
                                e.layoutParams = params
                            }
                        }
                    }
                }
            }
            // weekday is the zero-based index matching elementsByDay order, and previousDay
            // supplies the merge candidates for the next day.
            weekday++
            previousDay = dayActivities
        }

        // Every view still left in the recycler map at this point is detached from its parent view
        // group, and the map is then emptied for the next run.
        for (element in weekView.mRecycledActivityViews.values) {
            val parent = element.rootView.parent as ViewGroup
            parent.removeView(element.rootView)
        }
        weekView.mRecycledActivityViews.clear()

        // This path and the early returns for a missing cycle all end by scrolling to the
        // controller's current hour.
        weekView.scrollToHour(weekView.controller.currentHour())
    }
}
