/*
 * Rebuilds the board's element layout in one pass. Current views are parked in
 * board.recycledViews, and a new list built from today's entries and then tomorrow's sorted
 * entries replaces board.elementViews. Consecutive elements with overlapping times are gathered
 * into groups. A lone element is anchored to the hour grid on both sides; grouped elements are
 * packed into columns and anchored between overlapping elements in neighbouring columns. Views
 * still left in recycledViews at the end are detached from their parents and the map is cleared.
 */
package app.board.drag

import android.view.View
import android.view.ViewGroup
import kotlin.math.max

class BoardLayoutTask(val board: DayFullViewMvc) : Runnable {
    override fun run() {
        // Every current view goes into the map under its recycleIdentifier, and the board stops
        // listening to it before the list is rebuilt.
        for (viewMvc in board.elementViews) {
            board.recycledViews[viewMvc.recycleIdentifier] = viewMvc
            viewMvc.listeners.remove(board)
        }

        val elementViewsSorted = ArrayList<ElementViewMvc>()

        val todayEntries = board.todayEntries
        if (todayEntries != null) {
            for (todayEntry in todayEntries) {
                elementViewsSorted += board.getOrCreateElementView(true, todayEntry)
            }
        }

        // This sorts the board's own list in place, by start time and then id, as the grouping
        // below needs. Today's entries keep the order they are given in.
        board.tomorrowEntries?.sortWith(compareBy({ it.startMinuteOfDay }, { it.id }))
        val tomorrowEntries = board.tomorrowEntries
        if (tomorrowEntries != null) {
            for (tomorrowEntry in tomorrowEntries) {
                elementViewsSorted += board.getOrCreateElementView(false, tomorrowEntry)
            }
        }

        // Heights are refreshed before any grouping or anchoring is done.
        for (viewMvc in elementViewsSorted) {
            viewMvc.updateHeight()
        }

        board.elementViews.clear()
        board.elementViews.addAll(elementViewsSorted)

        // Grouping example: A 60–120, B 90–150 and C 150–180 give the groups [A, B] and [C]. B
        // starts before 120, which lifts the group's end to 150, and C's start of 150 is not below
        // 150.
        val veryLongList = ArrayList<ArrayList<ElementViewMvc>>()
        var j = 0
        while (j < elementViewsSorted.size) {
            // A new group of overlapping elements starts here
            var elements = ArrayList<ElementViewMvc>()
            veryLongList.add(elements)
            elements.add(elementViewsSorted[j])
            var maxEndMinute = elementViewsSorted[j].getEndMinute()
            var isVeryLong = true
            // Each absorbed element advances j, so the j++ at the bottom of the loop steps past
            // the group's last member.
            while (isVeryLong && j < elementViewsSorted.size - 1) {
                val e = elementViewsSorted[j + 1]
                isVeryLong = e.getStartMinute() < maxEndMinute
                if (isVeryLong) {
                    elements.add(e)
                    j++
                    maxEndMinute = max(maxEndMinute, e.getEndMinute())
                }
            }
            j++
        }

        val hourGrid = board.hourGrid

        for (veryLongElements in veryLongList) {

            if (veryLongElements.size == 1) {

                // Only one element populates this period
                veryLongElements[0].attachToNeighboursWithOffset(hourGrid, hourGrid, true)

            } else {

                val veryLongElementColumns = ArrayList<ArrayList<ElementViewMvc>>()

                // Any group of two or more has a second element that starts before the first one
                // ends. The first two elements therefore always take columns 0 and 1.
                veryLongElements[0].elementIndex = 0
                ArrayList<ElementViewMvc>().also {
                    veryLongElementColumns.add(it)
                }.add(veryLongElements[0])
                veryLongElements[1].elementIndex = 1
                ArrayList<ElementViewMvc>().also {
                    veryLongElementColumns.add(it)
                }.add(veryLongElements[1])
                // Each later element goes into the first column whose last element ends at or
                // before its start. For example, C 120–140 after A 60–120 in column 0 joins column
                // 0. If no column fits, the element opens a new column.
                for (element in veryLongElements.subList(2, veryLongElements.size)) {
                    var added = false
                    for (j in 0 until veryLongElementColumns.size) {
                        if (veryLongElementColumns[j].last().getEndMinute() <= element.getStartMinute()) {
                            veryLongElementColumns[j].add(element)
                            element.elementIndex = j
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        element.elementIndex = veryLongElementColumns.size
                        ArrayList<ElementViewMvc>().apply {
                            add(element)
                            veryLongElementColumns.add(this)
                        }
                    }
                }

                for (element in veryLongElements) {

                    val maxIndex = veryLongElementColumns.size - 1
                    val leftNeighbourColumn: View? = if (element.elementIndex == 0) {
                        null
                    } else {
                        var leftNeighbour: ElementViewMvc? = null
                        // No break is used here, so the last matching element in the column to the
                        // left is the one that wins.
                        for (e in veryLongElementColumns[element.elementIndex - 1]) {
                            // The four tests together match when e covers the element's start or
                            // end, or when the element covers e's start or end. Touching ends,
                            // where one ends exactly where the other starts, do not match.
                            val startOverlap = e.getStartMinute() > element.getStartMinute() || e.getEndMinute() <= element.getStartMinute()
                            val endOverlap = e.getStartMinute() > element.getEndMinute() || e.getEndMinute() <= element.getEndMinute()
                            val containsStart = element.getStartMinute() > e.getStartMinute() || element.getEndMinute() <= e.getStartMinute()
                            val containsEnd = element.getStartMinute() > e.getEndMinute() || element.getEndMinute() <= e.getEndMinute()
                            if (!startOverlap || !endOverlap || !containsStart || !containsEnd) {
                                leftNeighbour = e
                            }
                        }
                        // The layout fails with an exception when no element in the preceding
                        // column matches.
                        if (leftNeighbour == null) {
                            throw IllegalStateException("Check failed.")
                        }
                        leftNeighbour.rootView
                    }

                    val rightNeighbourColumn: View = if (element.elementIndex == maxIndex) {
                        hourGrid
                    } else {
                        var rightNeighbourColumn: Int
                        var rightNeighbour: ElementViewMvc? = null
                        rightNeighbourColumn = element.elementIndex + 1
                        // Columns are scanned rightward, and the first match in the nearest column
                        // that has one is used. If none is found, the hour grid is the right
                        // anchor.
                        while (rightNeighbour == null && rightNeighbourColumn < veryLongElementColumns.size) {
                            for (e in veryLongElementColumns[rightNeighbourColumn]) {
                                val startOverlap = e.getStartMinute() > element.getStartMinute() || e.getEndMinute() <= element.getStartMinute()
                                val endOverlap = e.getStartMinute() > element.getEndMinute() || e.getEndMinute() <= element.getEndMinute()
                                val containsStart = element.getStartMinute() > e.getStartMinute() || element.getEndMinute() <= e.getStartMinute()
                                val containsEnd = element.getStartMinute() > e.getEndMinute() || element.getEndMinute() <= e.getEndMinute()
                                if (!startOverlap || !endOverlap || !containsStart || !containsEnd) {
                                    rightNeighbour = e
                                    break
                                }
                            }
                            if (rightNeighbour == null) {
                                rightNeighbourColumn += 1
                            }
                        }
                        // The overlapping element found in that column is used as the anchor
                        if (rightNeighbour != null) rightNeighbour.rootView else hourGrid
                    }

                    // Elements in column 0 are anchored to the hour grid on the left, through the
                    // offset variant. The third argument is true only when the right anchor is the
                    // hour grid.
                    if (leftNeighbourColumn == null) {
                        element.attachToNeighboursWithOffset(hourGrid, rightNeighbourColumn, rightNeighbourColumn == hourGrid)
                    } else {
                        element.attachToNeighbours(leftNeighbourColumn, rightNeighbourColumn, rightNeighbourColumn == hourGrid)
                    }

                }

            }

        }

        // Any view still in the map was not placed by this pass, so it is removed from its parent.
        for ((_, v) in board.recycledViews) {
            val viewGroup = v.rootView.parent as? ViewGroup
            viewGroup?.removeView(v.rootView)
        }
        board.recycledViews.clear()

    }
}
