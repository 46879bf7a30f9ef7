/*
 * Parses a backup JSON object into nine in-memory lists: weeks, tags, activities, cycles, cycle
 * elements, and four link tables between them. importFromJson handles the sections in a fixed
 * order and clears each list right before refilling it from the array under its key, so results
 * land in these shared lists rather than in a return value. Each entry becomes one object built
 * from required fields; only the two ringtone ids fall back to 0. A missing key or wrong type
 * throws partway through, which leaves the earlier lists refilled and the later ones with their
 * previous contents.
 */
package app.backup

import app.cycle.Cycle
import app.cycle.CycleActivityJoinTag
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.dao.ActivityTagJoin
import app.data.dao.Tag
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import org.json.JSONObject
import java.util.Date

/**
 * Singleton holder whose lists are process-wide mutable state, read after an import; nothing here
 * guards them against another thread reading them while importFromJson runs.
 */
@Suppress("unused")
object DataImporter {
    @JvmField
    val weeks = ArrayList<Week>()
    @JvmField
    val tags = ArrayList<Tag>()
    @JvmField
    val activities = ArrayList<Activity2>()
    @JvmField
    val cycles = ArrayList<Cycle>()
    @JvmField
    val cycleActivities = ArrayList<CycleElement>()
    @JvmField
    val activitiesToWeeks = ArrayList<WeekActivityJoin>()
    @JvmField
    val cyclesToWeeks = ArrayList<WeekCycleJoin>()
    @JvmField
    val activitiesToTags = ArrayList<ActivityTagJoin>()
    @JvmField
    val cycleElementsToTags = ArrayList<CycleActivityJoinTag>()

    @JvmStatic
    fun importFromJson(backup :JSONObject) {

        // the version is read but not used yet; a missing version is ignored

        try {
            // Besides a missing key, a non-numeric value also lands in the empty catch.
            val version = backup.getInt("version")
        } catch (e: java.lang.Exception) {
        }


        // Serializing and reparsing yields a separate JSONObject, and every read below goes
        // through this copy.
        val str = backup.toString()
        val jsonObject = JSONObject(str)
        // Because each list is cleared just before its own section rather than all at once up
        // front, a later failure leaves the lists in mixed states.
        weeks.clear()
        val _weeks = jsonObject.getJSONArray("weeks")

        for (index in 0 until _weeks.length()) {
            // get returns Object, and the cast throws ClassCastException for a non-object entry
            // such as a number or string.
            val week = _weeks.get(index) as JSONObject

            // Entity sections use camelCase keys such as "weekId", while the link sections use
            // snake_case keys such as "id_week"; each must match the backup's spelling exactly.
            val idWeek = week.getLong("weekId")
            val label = week.getString("label")
            val order = week.getInt("order")
            val colorIndex = week.getInt("colorIndex")

            // Weeks are appended in array order; "order" is only stored and is not used to sort.
            weeks.add(
                Week(idWeek, label, order, colorIndex)
            )
        }

        tags.clear()
        val _tags = jsonObject.getJSONArray("tags")

        for (index in 0 until _tags.length()) {
            val tag = _tags.get(index) as JSONObject

            // The tag id key "id_tag" is the same key name read later in the activity–tag and
            // cycle-element–tag links.
            val idTag = tag.getLong("id_tag")
            val label = tag.getString("label")


            tags.add(
                Tag(idTag, label)
            )
        }

        activities.clear()
        val _activities = jsonObject.getJSONArray("activities")

        for (index in 0 until _activities.length()) {
            val activity = _activities.get(index) as JSONObject

            // org.json getLong and getInt accept numbers and numeric strings, truncating fractions
            // (3.7 gives 3); any other value throws JSONException.
            val activityId = activity.getLong("activityId")
            val strDaysOfWeek = activity.getString("strDaysOfWeek")
            val label = activity.getString("label")
            val room = activity.getString("room")
            val colorIndex = activity.getInt("colorIndex")
            val startHour = activity.getInt("startHour")
            val startMinute = activity.getInt("startMinute")
            val durationInMinutes = activity.getInt("durationInMinutes")
            val lastAlarmTimestamp = activity.getLong("lastAlarmTimestamp")
            // org.json getBoolean accepts true/false or the strings "true"/"false" in any letter
            // case; anything else throws.
            val reminderIsActive = activity.getBoolean("reminderIsActive")
            val reminderTimerInMinutes = activity.getInt("reminderTimerInMinutes")
            val reminderIsAlarm = activity.getBoolean("reminderIsAlarm")

            // Only the two ringtone ids are optional: has() checks presence, so an entry without
            // "alarmRingtoneId" yields alarmRingtoneId = 0.
            val notificationRingtoneId =
                if (activity.has("notificationRingtoneId"))
                    activity.getInt("notificationRingtoneId")
                else 0
            val alarmRingtoneId =
                if (activity.has("alarmRingtoneId"))
                    activity.getInt("alarmRingtoneId")
                else 0

            val doNotDisturb = activity.getBoolean("doNotDisturb")

            val isDeleting = activity.getBoolean("isDeleting")

            // Arguments are positional and must follow Activity2's parameter order; swapping two
            // Ints or two Booleans would still compile but assign the values to the wrong fields.
            activities.add(
                Activity2(
                    activityId,
                    strDaysOfWeek,
                    label,
                    room,
                    colorIndex,
                    startHour,
                    startMinute,
                    durationInMinutes,
                    lastAlarmTimestamp,
                    reminderIsActive,
                    reminderTimerInMinutes,
                    reminderIsAlarm,
                    notificationRingtoneId,
                    alarmRingtoneId,
                    doNotDisturb,
                    isDeleting
                )
            )
        }

        cycles.clear()
        val _cycles = jsonObject.getJSONArray("cycles")

        for (index in 0 until _cycles.length()) {
            val cycle = _cycles.get(index) as JSONObject

            val cycleId = cycle.getLong("cycleId")
            // startDate is read as milliseconds since the epoch, so 86400000 becomes a Date one
            // day after the epoch.
            val startDate = Date(cycle.getLong("startDate"))
            val strDaysOfWeek = cycle.getString("strDaysOfWeek")
            val isDeleting = cycle.getBoolean("isDeleting")

            cycles.add(Cycle(cycleId, startDate, strDaysOfWeek, isDeleting))

        }

        cycleActivities.clear()
        // Cycle elements come from "cycle_activities"; each carries its parent's cycleId, but
        // nothing checks that such a cycle was imported.
        val _cycleActivities = jsonObject.getJSONArray("cycle_activities")

        for (index in 0 until _cycleActivities.length()) {
            val cycleActivity = _cycleActivities.get(index) as JSONObject

            val cycleActivityId = cycleActivity.getLong("cycleActivityId")
            val cycleId = cycleActivity.getLong("cycleId")
            // The JSON key "index" supplies dayPosition.
            val dayPosition = cycleActivity.getInt("index")
            val isBreak = cycleActivity.getBoolean("isBreak")
            val label = cycleActivity.getString("label")
            val colorIndex = cycleActivity.getInt("colorIndex")
            val room = cycleActivity.getString("room")

            val startHour = cycleActivity.getInt("startHour")
            val startMinute = cycleActivity.getInt("startMinute")
            val durationInMinutes = cycleActivity.getInt("durationInMinutes")
            val lastAlarmTimestamp = cycleActivity.getLong("lastAlarmTimestamp")
            val reminderIsActive = cycleActivity.getBoolean("reminderIsActive")
            val reminderTimerInMinutes = cycleActivity.getInt("reminderTimerInMinutes")
            val reminderIsAlarm = cycleActivity.getBoolean("reminderIsAlarm")

            // Same optional-ringtone rule as for activities; unlike activities, cycle elements
            // read no "isDeleting" field.
            val notificationRingtoneId =
                if (cycleActivity.has("notificationRingtoneId"))
                    cycleActivity.getInt("notificationRingtoneId")
                else 0
            val alarmRingtoneId =
                if (cycleActivity.has("alarmRingtoneId"))
                    cycleActivity.getInt("alarmRingtoneId")
                else 0

            val doNotDisturb = cycleActivity.getBoolean("doNotDisturb")


            // Also positional; CycleElement takes cycleId, dayPosition and isBreak ahead of the
            // shared label and reminder fields.
            cycleActivities.add(
                CycleElement(
                    cycleActivityId,
                    cycleId,
                    dayPosition,
                    isBreak,
                    label,
                    colorIndex,
                    room,
                    startHour,
                    startMinute,
                    durationInMinutes,
                    lastAlarmTimestamp,
                    reminderIsActive,
                    reminderTimerInMinutes,
                    reminderIsAlarm,
                    notificationRingtoneId,
                    alarmRingtoneId,
                    doNotDisturb
                )
            )
        }

        // Each of the four link sections holds pairs of long ids, copied as-is with no check that
        // either id exists in the lists above.
        activitiesToWeeks.clear()
        val _activitiesToWeeks = jsonObject.getJSONArray("activities_to_weeks")

        for (index in 0 until _activitiesToWeeks.length()) {
            val activityToWeek = _activitiesToWeeks.get(index) as JSONObject

            val idWeek = activityToWeek.getLong("id_week")
            val idActivity = activityToWeek.getLong("id_activity")

            // WeekActivityJoin takes the week id first and the activity id second.
            activitiesToWeeks.add(
                WeekActivityJoin(idWeek, idActivity)
            )
        }

        cyclesToWeeks.clear()
        val _cyclesToWeeks = jsonObject.getJSONArray("cycles_to_weeks")

        for (index in 0 until _cyclesToWeeks.length()) {
            val cycleToWeek = _cyclesToWeeks.get(index) as JSONObject

            val idWeek = cycleToWeek.getLong("id_week")
            val idCycle = cycleToWeek.getLong("id_cycle")

            cyclesToWeeks.add(
                WeekCycleJoin(idWeek, idCycle)
            )
        }

        activitiesToTags.clear()
        val _activitiesToTags = jsonObject.getJSONArray("activities_to_tags")

        for (index in 0 until _activitiesToTags.length()) {
            val activityToTag = _activitiesToTags.get(index) as JSONObject

            val idActivity = activityToTag.getLong("id_activity")
            val idTag = activityToTag.getLong("id_tag")

            // ActivityTagJoin takes the activity id first and the tag id second, the reverse of
            // the week joins, which put the week first.
            activitiesToTags.add(
                ActivityTagJoin(idActivity, idTag)
            )
        }

        cycleElementsToTags.clear()
        // The section key is "cycles_elements_to_tags" and the element id is read from
        // "id_cycle_activity"; both must match exactly.
        val _cycleElementsToTags = jsonObject.getJSONArray("cycles_elements_to_tags")

        for (index in 0 until _cycleElementsToTags.length()) {
            val cycleElementToTag = _cycleElementsToTags.get(index) as JSONObject

            val idCycleElement = cycleElementToTag.getLong("id_cycle_activity")
            val idTag = cycleElementToTag.getLong("id_tag")

            cycleElementsToTags.add(
                CycleActivityJoinTag(idCycleElement, idTag)
            )
        }


    }
}
