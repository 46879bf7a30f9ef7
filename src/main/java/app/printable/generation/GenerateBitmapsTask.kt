/*
 * Picks the rotated weeks whose ids were selected, loads their activities and resets UriCollector.
 * It then creates one BitmapRenderer per week on the main thread. Each renderer reports its saved
 * image to UriCollector, which fires its callback once every week is in.
 */
package app.printable.generation

import android.app.Activity
import android.view.View
import app.data.join.Week
import app.data.join.getRotatedWeeks
import app.printable.configuration.format.FormatPickerDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun Activity.generateBitmaps(
    selectedWeekIds: ArrayList<Long>,
    view: View,
    index: FormatPickerDialog.Format,
    filteredElements: ArrayList<String>,
    allowedDays: ArrayList<Int>,
    startMinute: Int,
    endMinute: Int
) {

    val selectedWeeks: ArrayList<Week> = ArrayList()

    val allRotatedWeeks: Array<Week> = getRotatedWeeks(this)

    // The result follows the order of getRotatedWeeks, not the order of the ids; a repeated id
    // still adds its week once.
    allRotatedWeeks.forEach { week ->
        if (selectedWeekIds.contains(week.weekId)) {
            selectedWeeks.add(week)
        }
    }

    selectedWeeks.forEach { week ->
        week.loadActivities(this)
    }

    // The reset must come before any renderer exists, so counts from a previous run are not
    // carried over. With no weeks selected, expectedCount is 0, nothing reports and the callback
    // never fires.
    UriCollector.apply {
        uris.clear()
        expectedCount = selectedWeeks.size
        collectedCount = 0
    }

    // renderers build views, so they are created on the main thread
    GlobalScope.launch(Dispatchers.Main) {
        selectedWeeks.forEach {
            BitmapRenderer(this@generateBitmaps, UriCollector, view, it, index, filteredElements, allowedDays, startMinute, endMinute)
        }
    }
}
