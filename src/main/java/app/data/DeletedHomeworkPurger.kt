/*
 * Reads every homework row with is_deleting = 1 by column name, converts due_date through the
 * DAO's date converter, and deletes each row through HomeworkDao2 after the cursor is closed.
 * Unlike the activity purger, it makes no timestamp update.
 */
package app.data

import androidx.room.RoomSQLiteQuery
import app.data.preference.Homework
import app.data.preference.HomeworkDao
import app.data.preference.HomeworkDao2

/**
 * Deletes homework flagged is_deleting. It expects a HomeworkDao2 and is run inside a
 * transaction by PurgeHomeworkAction.
 */
internal class DeletedHomeworkPurger(
    private val homeworkDao: HomeworkDao
) : Runnable {

    override fun run() {
        // A DAO of any other class makes this cast throw ClassCastException before the query runs.
        val roomDao = homeworkDao as HomeworkDao2
        // Load every homework marked for deletion
        val statement = RoomSQLiteQuery.acquire("select * from homework where is_deleting == 1", 0)
        val cursor = roomDao.database.query(statement, null)
        val purgedHomework = try {
            val idIndex = cursor.getColumnIndexOrThrow("id_homework")
            val subjectIndex = cursor.getColumnIndexOrThrow("subject")
            val dueDateIndex = cursor.getColumnIndexOrThrow("due_date")
            val descriptionIndex = cursor.getColumnIndexOrThrow("description")
            val colorIndex = cursor.getColumnIndexOrThrow("color")
            val isDeletingIndex = cursor.getColumnIndexOrThrow("is_deleting")
            val homework = ArrayList<Homework>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val subject = cursor.getString(subjectIndex)
                // A SQL null due_date is passed on as null rather than being read as 0 by getLong.
                val dueDateTimestamp = if (cursor.isNull(dueDateIndex)) null else cursor.getLong(dueDateIndex)
                // If the converter returns null, !! throws NullPointerException, which aborts the
                // whole purge so that no homework is deleted.
                val dueDate = roomDao.dateConverter.longToDate(dueDateTimestamp)!!
                val description = cursor.getString(descriptionIndex)
                val color = cursor.getInt(colorIndex)
                val isDeleting = cursor.getInt(isDeletingIndex) != 0
                homework.add(Homework(id, subject, dueDate, description, color, isDeleting))
            }
            homework
        } finally {
            cursor.close()
            statement.release()
        }
        for (purged in purgedHomework) roomDao.deleteHomework(purged)
    }
}
