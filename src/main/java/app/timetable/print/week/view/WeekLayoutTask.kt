/*
 * Rebuilds a PrintWeekView's day columns for one week. It first parks the current element views
 * for reuse. It then walks seven days from week.firstDayOfWeek, building views for each allowed
 * day's carry-overs from the previous day and its own elements. These views are sized by duration,
 * grouped into clusters of overlapping times and spread across sub-columns. placeBetween anchors
 * them between the day's boundary views and their neighbours. Parked views left over are detached
 * and controller.onAction is called. It reads and writes the grid's shared eventColumns,
 * recycledEventViews, dayLabels and lineViews, and since it changes views it belongs on the UI
 * thread.
 */
package app.timetable.print.week.view

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.data.join.Week
import app.element.TimetableElement
import app.timetable.view.CalendarUtils
import java.util.Calendar
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import kotlin.math.max

class WeekLayoutTask(
    val timetableView: PrintWeekView,
    val activities: ArrayList<TimetableElement>,
    val week: Week
) : Runnable {
    override fun run() {
        timetableView.run {
            // 1. Store all current event views to recycle later
            for (column in eventColumns) {
                for (eventView in column) {
                    // Parked views are keyed by recycleIdentifier, and any still in the map after
                    // the day loop are removed in step 4.
                    recycledEventViews[eventView.recycleIdentifier] = eventView
                    // Inside run, this is timetableView, so the grid itself stops listening to
                    // each parked view.
                    eventView.listeners.remove(this)
                }
            }
            eventColumns.clear()
            // 2. Remove existing day labels
            for (label in dayLabels) {
                hourGrid.removeView(label)
            }
            dayLabels.clear()
            // 3. Display event views for each day
            var overnightActivities = ArrayList(activities)
            val columnCalendar = Calendar.getInstance()
            columnCalendar.timeInMillis = week.firstDayOfWeek.timeInMillis
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = columnCalendar.timeInMillis
            var index = 0
            for (i in 0 until 7) {
                val day = columnCalendar[DAY_OF_WEEK]
                if (allowedDays.contains(day)) {
                    val nextOvernightActivities = ArrayList<TimetableElement>()
                    // A candidate spills into this day when, started on the previous day at its
                    // start time, it ends on this day after 00:00. Starting at 22:00, 180 minutes
                    // ends at 01:00 and counts, while 120 minutes ends exactly at midnight and
                    // does not.
                    for (element in overnightActivities) {
                        CalendarUtils.resetToStartOfDay(calendar)
                        calendar[DAY_OF_WEEK] = day
                        calendar.add(DAY_OF_WEEK, -1)
                        calendar[HOUR_OF_DAY] = element.startHour
                        calendar[MINUTE] = element.startMinute
                        calendar.add(MINUTE, element.durationInMinutes)
                        if (calendar[DAY_OF_WEEK] == day && (calendar[HOUR_OF_DAY] > 0 || calendar[MINUTE] > 0)) {
                            nextOvernightActivities.add(element)
                        }
                    }
                    overnightActivities.clear()
                    overnightActivities.addAll(nextOvernightActivities)
                    // topLine and bottomLine are the day's start and end bounds for placeBetween,
                    // which constrains horizontally. index counts only allowed days, so it follows
                    // the drawn column rather than i.
                    val topLine = lineViews[index]
                    val bottomLine = if (index == allowedDays.size) hourGrid else lineViews[index + 1]
                    // Find column views for each allowed day and populate them
                    val activities = week.activitiesByDay[day]!!
                    val newViews = ArrayList<TimetableElementView>()
                    val layoutedViews = ArrayList<TimetableElementView>()
                    // Get the views corresponding to overnight activities
                    for (a in overnightActivities) {
                        // Carry-overs come first, and their minMinuteOfDay is the column top. With
                        // the sort below, the whole list stays ordered by start, which the cluster
                        // sweep relies on.
                        layoutedViews.add(getOrCreateEventView(true, day, a))
                    }
                    // Get the views for activities that stay on the same day
                    activities.sortWith(compareBy<TimetableElement>({ it.startMinuteOfDay }, { it.endMinuteOfDay }))
                    for (a in activities) {
                        if (!filteredElements.contains(a.label)) {
                            layoutedViews.add(getOrCreateEventView(false, day, a))
                        }
                    }
                    // Set their size and position constraints
                    for (a in layoutedViews) {
                        val params = a.rootView.layoutParams as ConstraintLayout.LayoutParams
                        // Width 0 means match constraints, so the width comes from the start and
                        // end anchors set in placeBetween. The top is tied to the parent, and the
                        // real offset is the translationY.
                        params.width = 0
                        params.topToTop = (a.rootView.parent as View).id
                        val durationInMinutes = a.maxMinuteOfDay - a.minMinuteOfDay
                        // Scale the height to the duration
                        params.height = (((durationInMinutes).toFloat() / (60)) * (a.hourHeight.toFloat())).toInt()
                        a.rootView.layoutParams = params
                    }
                    newViews.addAll(layoutedViews)
                    val clusters = ArrayList<ArrayList<TimetableElementView>>()
                    // Cluster overlapping event views together
                    var indexView = 0
                    // A single sweep over the start-ordered views: a view joins the current
                    // cluster while it starts before the latest end seen so far. A 60–120, B
                    // 90–150 and C 150–180 give clusters {A, B} with end 150 and {C}, since 150 is
                    // not before 150.
                    while (indexView < layoutedViews.size) {
                        val cluster = ArrayList<TimetableElementView>()
                        clusters.add(cluster)
                        cluster.add(layoutedViews[indexView])
                        var end = layoutedViews[indexView].maxMinuteOfDay
                        var isOverlapping = true
                        while (isOverlapping && indexView < layoutedViews.size - 1) {
                            isOverlapping = layoutedViews[indexView + 1].minMinuteOfDay < end
                            if (isOverlapping) {
                                cluster.add(layoutedViews[indexView + 1])
                                end = max(end, layoutedViews[indexView + 1].maxMinuteOfDay)
                                indexView++
                            }
                        }
                        // Steps past the last view of the finished cluster.
                        indexView++
                    }
                    // Layout each cluster individually
                    for (cluster in clusters) {
                        if (cluster.size == 1) {
                            // no overlapping views in cluster
                            val view = cluster[0]
                            // A lone view spans the whole day column, ending at the end of
                            // bottomLine.
                            view.placeBetween(
                                topLine,
                                bottomLine,
                                true
                            )
                            continue
                        }
                        // we need to handle each cluster individually
                        val columns = ArrayList<ArrayList<TimetableElementView>>()
                        // The second view joined the cluster only because it starts before the
                        // first ends, so the two need separate columns.
                        cluster[0].column = 0
                        cluster[1].column = 1
                        columns.add(ArrayList())
                        columns[0].add(cluster[0])
                        columns.add(ArrayList())
                        columns[1].add(cluster[1])
                        for (a in cluster.subList(2, cluster.size)) {
                            // Find columns with no overlapping events
                            var isAdded = false
                            var j = 0
                            // First fit: the view goes into the lowest column whose last view ends
                            // at or before its start. With A 60–120 in column 0 and B 90–150 in
                            // column 1, C 120–180 lands in column 0.
                            while (!isAdded && j < columns.size) {
                                val otherColumnLast = columns[j].last()
                                isAdded = otherColumnLast.maxMinuteOfDay <= a.minMinuteOfDay
                                if (isAdded) {
                                    columns[j].add(a)
                                    a.column = j
                                }
                                j++
                            }
                            if (!isAdded) {
                                // No column was available to add the event
                                a.column = columns.size
                                columns.add(ArrayList())
                                columns.last().add(a)
                            }
                        }
                        // numColumns marks which views sit against the day's right edge.
                        val numColumns = columns.size
                        // All clusters are now inside columns
                        // Layout views based on their position
                        for (viewToLayout in cluster) {
                            // Find view on the left we should layout from
                            var viewOnLeft: View? = null
                            if (viewToLayout.column != 0) {
                                val previousColumn = columns[viewToLayout.column - 1]
                                for (b in previousColumn) {
                                    val overlapsAtStart =
                                        (b.minMinuteOfDay <= viewToLayout.minMinuteOfDay && b.maxMinuteOfDay > viewToLayout.minMinuteOfDay)
                                    val overlapsAtEnd =
                                        (b.minMinuteOfDay <= viewToLayout.maxMinuteOfDay && b.maxMinuteOfDay > viewToLayout.maxMinuteOfDay)
                                    val insideStart =
                                        (viewToLayout.minMinuteOfDay <= b.minMinuteOfDay && viewToLayout.maxMinuteOfDay > b.minMinuteOfDay)
                                    val insideEnd =
                                        (viewToLayout.minMinuteOfDay <= b.maxMinuteOfDay && viewToLayout.maxMinuteOfDay > b.maxMinuteOfDay)
                                    if (overlapsAtStart or overlapsAtEnd or insideStart or insideEnd) {
                                        viewOnLeft = b.rootView
                                        // Note: there can be multiple eligible views, but the last one will always be the lowest one
                                    }
                                }
                                // A view lands in column k > 0 only after column k-1's then-last
                                // view, starting no later, ended after its start, so an overlap is
                                // expected. check throws IllegalStateException if none is found.
                                check(viewOnLeft != null)
                            }
                            // Find view on the right we should layout up to
                            var viewOnRight: View = bottomLine
                            // Views in the rightmost column keep bottomLine and stretch to the
                            // day's edge.
                            if (viewToLayout.column != numColumns - 1) {
                                var j = viewToLayout.column + 1
                                var hasFoundRightView = false
                                // Columns further right are scanned until one holds a view
                                // overlapping this one in time. With three columns, a column-0
                                // view that overlaps only something in column 2 also takes column
                                // 1's space.
                                while (!hasFoundRightView && j < columns.size) {
                                    val nextColumn = columns[j]
                                    for (viewOnTheRight in nextColumn) {
                                        val overlapsAtStart =
                                            (viewOnTheRight.minMinuteOfDay <= viewToLayout.minMinuteOfDay && viewOnTheRight.maxMinuteOfDay > viewToLayout.minMinuteOfDay)
                                        val overlapsAtEnd =
                                            (viewOnTheRight.minMinuteOfDay <= viewToLayout.maxMinuteOfDay && viewOnTheRight.maxMinuteOfDay > viewToLayout.maxMinuteOfDay)
                                        val insideStart =
                                            (viewToLayout.minMinuteOfDay <= viewOnTheRight.minMinuteOfDay && viewToLayout.maxMinuteOfDay > viewOnTheRight.minMinuteOfDay)
                                        val insideEnd =
                                            (viewToLayout.minMinuteOfDay <= viewOnTheRight.maxMinuteOfDay && viewToLayout.maxMinuteOfDay > viewOnTheRight.maxMinuteOfDay)
                                        val overlapsViewOnRight =
                                            overlapsAtStart or overlapsAtEnd or insideStart or insideEnd
                                        if (overlapsViewOnRight) {
                                            hasFoundRightView = true
                                            break
                                        }
                                    }
                                    if (!hasFoundRightView) {
                                        j++
                                    }
                                }
                                if (hasFoundRightView) {
                                    // layout up to the first view of the column holding an overlapping view
                                    viewOnRight = columns[j][0].rootView
                                }
                            }
                            // Layout current view in between top line, bottom line, view on the left and view on the right
                            if (viewOnLeft == null) {
                                // Column-0 views start at the day's start boundary. endsAtGridEdge
                                // is true only when no overlapping view was found on the right.
                                viewToLayout.placeBetween(topLine, viewOnRight, viewOnRight === bottomLine)
                            } else {
                                viewToLayout.placeBetween(viewOnLeft, viewOnRight, viewOnRight === bottomLine)
                            }
                        }
                    }
                    for (view in newViews) {
                        // Overnight views get the previous day's date, and the column calendar is
                        // then stepped back. Other views get this column's date.
                        if (view.overnight) {
                            columnCalendar.add(DAY_OF_WEEK, -1)
                            view.calendar.timeInMillis = columnCalendar.timeInMillis
                            columnCalendar.add(DAY_OF_WEEK, 1)
                        } else {
                            view.calendar.timeInMillis = columnCalendar.timeInMillis
                        }
                    }
                    // Each allowed day adds one list, so eventColumns follows the allowed days in
                    // week order.
                    eventColumns.add(newViews)

					// This day's elements become the overnight candidates for the next
					// day.
					overnightActivities = ArrayList(week.activitiesByDay[day]!!)
                    index++

                } else {
                    // A day without a column still hands its elements on to the next day.
                    overnightActivities = ArrayList(week.activitiesByDay[day]!!)
                }
                // Advances once per loop whether the day is allowed or not, so seven steps cover
                // the week from firstDayOfWeek.
                columnCalendar.add(DAY_OF_WEEK, 1)
            }
            // 4. Remove remaining recycled Views
            for (view in recycledEventViews.values) {
                (view.rootView.parent as ViewGroup).removeView(view.rootView)
            }
            // Parked views that were left over were detached from their parents just above.
            // Emptying the map lets the next run start with no parked views.
            recycledEventViews.clear()
            // 5. Notify the controller that the layout is done
            controller.onAction()
        }
    }
}
