package app.data.join

import android.content.Context
import app.timetable.view.CalendarUtils
import androidx.preference.PreferenceManager
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

val dayNameFormat = SimpleDateFormat("EEEE", Locale.getDefault())

fun recordFirstLaunch(context: Context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("timestamp_app_first_launch", System.currentTimeMillis())
        .apply()
}


/**
 * Make sure there is at least one week in database
 */

fun ensureDefaultWeek(context: Context) {
    val db = TimetableDatabase.getDatabase(context)
    // Inserts only into an empty table; colorIndex -1 means no color, so getColor returns 0.
    val weeksSize = db.weekDao().getAll().size
    if (weeksSize == 0) {
        db.weekDao().insert(Week(0, "A", 0, -1))
    }
}

/**
 * Get the rotated weeks with their activities and cycles loaded
 */
fun getWeeksWithActivities(context: Context): Array<Week> {
    val weeks = getRotatedWeeks(context)
    weeks.forEach {
        it.loadActivities(context)
    }
    return weeks
}

/**
 * Number of weeks since the first launch, or 0 when automatic week rotation is disabled
 */
fun getWeeksSinceFirstLaunch(context: Context): Int {
    return if (!TimetableApplication.isAutomaticWeekRotationEnabled(context)) {
        0
    } else {

        val currentCalendar = Calendar.getInstance().apply {
            // only a full week counts as the first week of the year
            minimalDaysInFirstWeek = 7
        }

        val firstCalendar = Calendar.getInstance()
        // The first call records the current time, so the count starts at 0 from that week.
        if (PreferenceManager.getDefaultSharedPreferences(context).getLong("timestamp_app_first_launch", -1) == -1L) {
            recordFirstLaunch(context)
        }

        firstCalendar.timeInMillis =
            PreferenceManager.getDefaultSharedPreferences(context).getLong("timestamp_app_first_launch", -1)

        // only a full week counts as the first week of the year
        firstCalendar.minimalDaysInFirstWeek = 7

        var additionalWeeks = 0
        // Years are counted from the first day of a week, which lies in the year its WEEK_OF_YEAR
        // belongs to (early January days may still be in the last week of the year before).
        CalendarUtils.resetToStartOfWeek(currentCalendar)
        val yearCalendar = (firstCalendar.clone() as Calendar).apply {
            CalendarUtils.resetToStartOfWeek(this)
            add(Calendar.WEEK_OF_YEAR, 1 - get(Calendar.WEEK_OF_YEAR))
        }
        // Adds the week count of each year crossed. Example: first launch in week 50 of a 52-week
        // year, now week 2 of the next year: 2 - 50 + 52 = 4.
        while (yearCalendar.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)) {
            additionalWeeks += yearCalendar.getActualMaximum(Calendar.WEEK_OF_YEAR)
            yearCalendar.add(Calendar.WEEK_OF_YEAR, yearCalendar.getActualMaximum(Calendar.WEEK_OF_YEAR))
        }

        currentCalendar.get(Calendar.WEEK_OF_YEAR) -
                firstCalendar.get(Calendar.WEEK_OF_YEAR) + additionalWeeks
    }
}

/**
 * Correlate the weeks and date on startOfWeek
 *
 * Selected first
 */
fun getRotatedWeeks(context: Context): Array<Week> {
    val db = TimetableDatabase.getDatabase(context)

    val weekList = db.weekDao().getAll()
    val weekOffset = getWeeksSinceFirstLaunch(context)
    // Index 0 holds the rotation's current week, then the ones after it. Example: 3 weeks, offset
    // 4: indices 1, 2, 0. Adding the size first keeps a small negative offset non-negative.
    val weeksToDisplay = Array(weekList.size) { index ->
        weekList[(weekList.size + weekOffset + index) % weekList.size].copy()
    }
    // set the date to the start of the current week
    val calendar = Calendar.getInstance().apply {
        CalendarUtils.resetToStartOfWeek(this)
        set(
            Calendar.DAY_OF_WEEK,
            firstDayOfWeek
        )
    }
    // set days of each week
    repeat(weeksToDisplay.size) {
        // A fresh Calendar per week so the later add does not shift dates already assigned.
        weeksToDisplay[it].firstDayOfWeek = Calendar.getInstance().apply { time = calendar.time }
        calendar.add(Calendar.WEEK_OF_YEAR, 1)
    }

    return weeksToDisplay
}

/**
 * Tells which [Calendar] day of week is displayed at this position,
 * the first day of the week being position 0.
 */
fun Int.getDisplayDayNumber(): Int {
    // Example: Monday-first locale (2): position 0 gives (2 + 6) % 7 + 1 = MONDAY, position 6
    // gives SUNDAY; Sunday-first (1): position 0 gives SUNDAY.
    val next = this + Calendar.getInstance().firstDayOfWeek
    val fix = 6
    return (next + fix) % 7 + 1
}

/**
 * Get the list of [Week] with corresponding dates
 */
fun getThreeWeeks(context: Context): Array<Week> {
    val db = TimetableDatabase.getDatabase(context)

    val weekList = db.weekDao().getAll()

    // bring a negative offset back into range
    var weekOffset = getWeeksSinceFirstLaunch(context)
    while (weekOffset < 0) {
        weekOffset += weekList.size
    }

    val weeksToDisplay = if (TimetableApplication.isAutomaticWeekRotationEnabled(context)) {
        // Index 0 is the previous week, 1 the current, 2 the next.
        Array(3) { index ->
            weekList[(weekList.size + weekOffset - 1 + index) % weekList.size].copy()
        }
    } else {
        // Without rotation all three slots show the first stored week.
        Array(3) { weekList[0].copy() }
    }
    // set the date of last week before the first one
    val calendar = Calendar.getInstance().apply {
        CalendarUtils.resetToStartOfWeek(this)
        set(
            Calendar.DAY_OF_WEEK,
            firstDayOfWeek
        )
        // Starting one week back puts the current week at index 1.
        add(Calendar.WEEK_OF_YEAR, -1)
    }
    // set days of each week
    repeat(weeksToDisplay.size) {

        weeksToDisplay[it].firstDayOfWeek = Calendar.getInstance().apply { time = calendar.time }
        calendar.add(Calendar.WEEK_OF_YEAR, 1)
    }


    return weeksToDisplay
}
