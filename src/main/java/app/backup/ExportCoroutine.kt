/*
 * Builds a full backup of the timetable database and offers it for sending. Each table (weeks,
 * tags, activities, cycles, cycle activities and four join tables) is read in full and turned into
 * a JSON object holding one named array. The objects are written through writeEncrypted in a fixed
 * order, followed by a closing marker line. The file goes into a saves folder under the app's
 * private files directory, named after today's date, and is shared as a FileProvider URI in a send
 * chooser. Only the error toast is posted through runOnUiThread, so the function expects to run
 * off the main thread.
 */
package app.backup

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.room.RoomSQLiteQuery
import app.cycle.Cycle
import app.cycle.CycleElement as CycleActivity
import app.cycle.CycleActivityJoinTag
import app.cycle.CycleActivityTagDaoImpl
import app.data.dao.Activity2 as ActivityRoom
import app.data.dao.ActivityTagJoin
import app.data.dao.ActivityTagJoinRoomDao as ActivityTagJoinDaoImpl
import app.data.dao.Tag as TagRoom
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekActivityDaoImpl as WeekActivityJoinDaoImpl
import app.data.join.WeekCycleJoin
import app.data.join.WeekCycleDaoImpl as WeekCycleJoinDaoImpl
import app.util.DateFormatter
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.screens.export_import.ImportExportActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.DateFormat
import java.util.Date

/**
 * activity supplies the database context, the files directory, the strings and the chooser launch.
 * The function returns nothing and reports failure only through a toast.
 */
fun doTheExport(activity: ImportExportActivity) {
    val database = TimetableDatabase.getInstance(activity)

    // Each DAO's all property loads the whole table into memory. An empty table still yields its
    // key with an empty array.
    val allWeeks: MutableList<Week> = database
        .weekDao().all

    val weeksData = JSONArray()
    allWeeks.forEach { week ->
        val weekData = JSONObject()
        // Each key is set once on a fresh object, so accumulate behaves like put here. A repeated
        // key would turn the value into an array.
        weekData.accumulate("weekId", week.weekId)
        weekData.accumulate("label", week.label)
        weekData.accumulate("order", week.order)
        weekData.accumulate("colorIndex", week.colorIndex)
        weeksData.put(weekData)
    }

    val weekExport = JSONObject()
    // Each section is wrapped in an object with a single key, which tells sections apart
    // independently of their position.
    weekExport.accumulate("weeks", weeksData)

    val allTagsRoom: MutableList<TagRoom> = database
        .tagRoomDao().all

    val tagsData = JSONArray()
    allTagsRoom.forEach { tag ->
        val tagData = JSONObject()
        tagData.accumulate("id_tag", tag.id)
        tagData.accumulate("label", tag.label)
        tagsData.put(tagData)
    }

    val tagExport = JSONObject()
    tagExport.accumulate("tags", tagsData)

    val allActivitiesRoom: MutableList<ActivityRoom> = database
        .activityRoomDao().all


    val activityData = JSONArray()
    allActivitiesRoom.forEach { activity ->
        val activ = JSONObject()
        activ.accumulate("activityId", activity.id)
        activ.accumulate("strDaysOfWeek", activity.strDaysOfWeek)
        activ.accumulate("label", activity.label)
        activ.accumulate("room", activity.room)
        // Several keys follow the backup format rather than the Room field names: colorIndex takes
        // periodIndex, notificationRingtoneId takes reminderRepeat, alarmRingtoneId takes
        // reminderFlag, doNotDisturb takes enabled, and isDeleting takes archived. An importer has
        // to apply this mapping in reverse.
        activ.accumulate("colorIndex", activity.periodIndex)
        activ.accumulate("startHour", activity.startHour)
        activ.accumulate("startMinute", activity.startMinute)
        activ.accumulate("durationInMinutes", activity.duration)
        activ.accumulate("lastAlarmTimestamp", activity.lastAlarmTimestamp)
        activ.accumulate("reminderIsActive", activity.reminderEnabled)
        activ.accumulate("reminderTimerInMinutes", activity.reminderOffset)
        activ.accumulate("reminderIsAlarm", activity.reminderAlarm)
        activ.accumulate("notificationRingtoneId", activity.reminderRepeat)
        activ.accumulate("alarmRingtoneId", activity.reminderFlag)
        activ.accumulate("doNotDisturb", activity.enabled)
        activ.accumulate("isDeleting", activity.archived)
        activityData.put(activ)
    }
    val activitiesExport = JSONObject()
    activitiesExport.accumulate("activities", activityData)


    val allCyclesRoom: MutableList<Cycle> = database
        .cycleDao().all


    val cyclesData = JSONArray()
    allCyclesRoom.forEach { cycle ->
        val cycl = JSONObject()
        cycl.accumulate("cycleId", cycle.cycleId)
        // The start date is stored as epoch milliseconds from Date.time, not as formatted text.
        cycl.accumulate("startDate", cycle.startDate.time)
        cycl.accumulate("strDaysOfWeek", cycle.strDaysOfWeek)
        cycl.accumulate("isDeleting", cycle.isDeleting)
        cyclesData.put(cycl)
    }
    val cyclesExport = JSONObject()
    cyclesExport.accumulate("cycles", cyclesData)

    val allCycleActivities: MutableList<CycleActivity> =
        database.cycleActivityDao().all
    val cycleActivityData = JSONArray()
    allCycleActivities.forEach { cycleActivity ->
        val cycleAct = JSONObject()
        cycleAct.accumulate("cycleActivityId", cycleActivity.cycleActivityId)
        cycleAct.accumulate("cycleId", cycleActivity.cycleId)
        // indexInCycle is written under the shorter key index.
        cycleAct.accumulate("index", cycleActivity.indexInCycle)
        cycleAct.accumulate("isBreak", cycleActivity.isBreak)
        cycleAct.accumulate("label", cycleActivity.label)
        cycleAct.accumulate("colorIndex", cycleActivity.colorIndex)
        cycleAct.accumulate("room", cycleActivity.room)
        cycleAct.accumulate("startHour", cycleActivity.startHour)
        cycleAct.accumulate("startMinute", cycleActivity.startMinute)
        cycleAct.accumulate("durationInMinutes", cycleActivity.durationInMinutes)
        cycleAct.accumulate("lastAlarmTimestamp", cycleActivity.lastAlarmTimestamp)
        cycleAct.accumulate(
            "reminderIsActive",
            cycleActivity.reminderActive
        )
        cycleAct.accumulate(
            "reminderTimerInMinutes",
            cycleActivity.reminderTimerInMinutes
        )
        cycleAct.accumulate(
            "reminderIsAlarm",
            cycleActivity.reminderIsAlarm
        )
        cycleAct.accumulate(
            "notificationRingtoneId",
            cycleActivity.notificationRingtoneId
        )
        cycleAct.accumulate("alarmRingtoneId", cycleActivity.alarmRingtoneId)
        cycleAct.accumulate("doNotDisturb", cycleActivity.doNotDisturb)
        cycleActivityData.put(cycleAct)
    }

    val cycleActivitiesExport = JSONObject()
    cycleActivitiesExport.accumulate("cycle_activities", cycleActivityData)


    // The join tables are read with a raw select through the database handle exposed by the DAO
    // implementation. The cast throws ClassCastException if the DAO is any other class.
    val weekActivityJoinDao = database.weekActivityJoinDao() as WeekActivityJoinDaoImpl
    // The second argument is the number of bind arguments, here none. The query object comes from
    // a pool and is released in the finally block.
    val activitiesWeekQuery = RoomSQLiteQuery.acquire("select * from week_activity_join", 0)
    val activitiesWeekCursor = weekActivityJoinDao.__db.query(activitiesWeekQuery, null)
    val activitiesWeek: MutableList<WeekActivityJoin> = try {
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing. The
        // finally block still closes the cursor.
        val idWeekColumn = activitiesWeekCursor.getColumnIndexOrThrow("id_week")
        val idActivityColumn = activitiesWeekCursor.getColumnIndexOrThrow("id_activity")
        // The cursor's row count presizes the list so it does not grow while rows are added.
        val joins = ArrayList<WeekActivityJoin>(activitiesWeekCursor.count)
        while (activitiesWeekCursor.moveToNext()) {
            val idWeek = activitiesWeekCursor.getLong(idWeekColumn)
            val idActivity = activitiesWeekCursor.getLong(idActivityColumn)
            joins.add(WeekActivityJoin(idWeek, idActivity))
        }
        joins
    } finally {
        // The cursor is closed and the pooled query released even when reading throws. The
        // exception then stops the export before any file is created.
        activitiesWeekCursor.close()
        activitiesWeekQuery.release()
    }

    val activitiesWeekData = JSONArray()

    activitiesWeek.forEach { activityWeekJoin ->
        val newJoin = JSONObject()
        newJoin.accumulate("id_week", activityWeekJoin.idWeek)
        newJoin.accumulate("id_activity", activityWeekJoin.idActivity)
        activitiesWeekData.put(newJoin)
    }

    val activitiesWeekExport = JSONObject()
    activitiesWeekExport.accumulate("activities_to_weeks", activitiesWeekData)


    // Uses the same read pattern as above, here for the pairs of week and cycle ids.
    val weekCycleJoinDao = database.weekCycleJoinDao() as WeekCycleJoinDaoImpl
    val cyclesWeekQuery = RoomSQLiteQuery.acquire("select * from week_cycle_join", 0)
    val cyclesWeekCursor = weekCycleJoinDao.__db.query(cyclesWeekQuery, null)
    val cyclesWeek: MutableList<WeekCycleJoin> = try {
        val idWeekColumn = cyclesWeekCursor.getColumnIndexOrThrow("id_week")
        val idCycleColumn = cyclesWeekCursor.getColumnIndexOrThrow("id_cycle")
        val joins = ArrayList<WeekCycleJoin>(cyclesWeekCursor.count)
        while (cyclesWeekCursor.moveToNext()) {
            val idWeek = cyclesWeekCursor.getLong(idWeekColumn)
            val idCycle = cyclesWeekCursor.getLong(idCycleColumn)
            joins.add(WeekCycleJoin(idWeek, idCycle))
        }
        joins
    } finally {
        cyclesWeekCursor.close()
        cyclesWeekQuery.release()
    }

    val cyclesWeekData = JSONArray()

    cyclesWeek.forEach { cycleWeekJoin ->
        val newJoin = JSONObject()
        newJoin.accumulate("id_week", cycleWeekJoin.idWeek)
        newJoin.accumulate("id_cycle", cycleWeekJoin.idCycle)
        cyclesWeekData.put(newJoin)
    }

    val cyclesWeekExport = JSONObject()
    cyclesWeekExport.accumulate("cycles_to_weeks", cyclesWeekData)

    val activityTagJoinDao = database.activityTagJoinDao() as ActivityTagJoinDaoImpl
    val activityTagQuery = RoomSQLiteQuery.acquire("select * from activity_tag_join", 0)
    // This DAO implementation exposes its handle as database rather than __db.
    val activityTagCursor = activityTagJoinDao.database.query(activityTagQuery, null)
    val activityTaglist: MutableList<ActivityTagJoin> = try {
        val idActivityColumn = activityTagCursor.getColumnIndexOrThrow("id_activity")
        val idTagColumn = activityTagCursor.getColumnIndexOrThrow("id_tag")
        val joins = ArrayList<ActivityTagJoin>(activityTagCursor.count)
        while (activityTagCursor.moveToNext()) {
            val idActivity = activityTagCursor.getLong(idActivityColumn)
            val idTag = activityTagCursor.getLong(idTagColumn)
            joins.add(ActivityTagJoin(idActivity, idTag))
        }
        joins
    } finally {
        activityTagCursor.close()
        activityTagQuery.release()
    }
    val activitiesTagData = JSONArray()

    activityTaglist.forEach { activityTag ->
        val newJoin = JSONObject()
        // The Kotlin fields activityId and tagId are written under the column-style keys
        // id_activity and id_tag.
        newJoin.accumulate("id_activity", activityTag.activityId)
        newJoin.accumulate("id_tag", activityTag.tagId)
        activitiesTagData.put(newJoin)
    }

    val activityTagExport = JSONObject()
    activityTagExport.accumulate("activities_to_tags", activitiesTagData)


    // Uses the same read pattern again, here for the tag links of cycle activities.
    val cycleActivityTagDao = database.cycleActivityTagJoinDao() as CycleActivityTagDaoImpl
    val cycleElementTagQuery = RoomSQLiteQuery.acquire("select * from cycle_activity_tag_join", 0)
    val cycleElementTagCursor = cycleActivityTagDao.__db.query(cycleElementTagQuery, null)
    val cycleElementTagJoinList: MutableList<CycleActivityJoinTag> = try {
        val idCycleActivityColumn = cycleElementTagCursor.getColumnIndexOrThrow("id_cycle_activity")
        val idTagColumn = cycleElementTagCursor.getColumnIndexOrThrow("id_tag")
        val joins = ArrayList<CycleActivityJoinTag>(cycleElementTagCursor.count)
        while (cycleElementTagCursor.moveToNext()) {
            val idCycleActivity = cycleElementTagCursor.getLong(idCycleActivityColumn)
            val idTag = cycleElementTagCursor.getLong(idTagColumn)
            joins.add(CycleActivityJoinTag(idCycleActivity, idTag))
        }
        joins
    } finally {
        cycleElementTagCursor.close()
        cycleElementTagQuery.release()
    }
    val cyclesElementTagData = JSONArray()

    cycleElementTagJoinList.forEach { cycleElementTag ->
        val newJoin = JSONObject()
        newJoin.accumulate("id_cycle_activity", cycleElementTag.cycleActivityId)
        newJoin.accumulate("id_tag", cycleElementTag.tagId)
        cyclesElementTagData.put(newJoin)
    }

    val cycleElementTagExport = JSONObject()
    cycleElementTagExport.accumulate("cycles_elements_to_tags", cyclesElementTagData)

    // The medium date style depends on the device locale. Slashes become underscores and dots are
    // dropped so they stay out of the file name, but spaces and commas remain. Exports made on the
    // same day share one name.
    val sdf = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM)
    val c = Date()
    val date = sdf.format(c).replace("/", "_").replace(".", "")
    val filename = date + ".tta"
    val rootDirectory = File(activity.filesDir, "saves")
    // The result is ignored. mkdir returns false when the folder already exists, and the file
    // steps below still work in that case.
    rootDirectory.mkdir()
    val file = File(rootDirectory, filename)
    // createNewFile returns false for an existing file. FileWriter then truncates it, so a later
    // export on the same day replaces the earlier one.
    file.createNewFile()
    if(file.exists()) {
        val writer = BufferedWriter(FileWriter(file))
        try {
        // This order is the file layout: nine marker-and-ciphertext pairs plus the final marker,
        // 19 lines in total. An importer must read the sections in the same order.
        writer.writeEncrypted(weekExport.toString())
        writer.writeEncrypted(tagExport.toString())
        writer.writeEncrypted(activitiesExport.toString())
        writer.writeEncrypted(cyclesExport.toString())
        writer.writeEncrypted(cycleActivitiesExport.toString())
        writer.writeEncrypted(activitiesWeekExport.toString())
        writer.writeEncrypted(cyclesWeekExport.toString())
        writer.writeEncrypted(activityTagExport.toString())
        writer.writeEncrypted(cycleElementTagExport.toString())
        writer.write("1359c4m1llaSaml0v\n")
        } finally {
        // Closing flushes the buffer. Because it sits in finally, the file handle is released even
        // when a write throws.
        writer.close()
        }
    }

    // getUriForFile needs a provider whose authority is the package name plus .fileprovider and
    // whose paths cover the saves folder. Otherwise it throws IllegalArgumentException.
    val path: Uri? = if(file.exists() && file.canRead()) {
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    } else {
        null
    }
    if(path == null) {
        // Toasts must be shown on the UI thread, so the call is posted there.
        activity.runOnUiThread { Toast.makeText(activity, R.string.sorry_an_error_occured, Toast.LENGTH_LONG).show() }
    } else {
        // EXTRA_EMAIL holds one empty address, which leaves the recipient blank.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
        emailIntent.putExtra(Intent.EXTRA_CC, "")
        emailIntent.putExtra(Intent.EXTRA_BCC, "")
        // The subject is the app's timetable string plus today's date. The !! throws
        // NullPointerException if dateFormatYear is null.
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            activity.getString(R.string.timetable) + " - " + DateFormatter.dateFormatYear!!.format(Date())
        )
        emailIntent.putExtra(Intent.EXTRA_STREAM, path)
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.export_mail_content))
        // Request code 1001 identifies this chooser's result when it returns to the activity. The
        // chooser title is empty.
        activity.startActivityForResult(
            Intent.createChooser(emailIntent, ""),
            1001
        )
    }
}
