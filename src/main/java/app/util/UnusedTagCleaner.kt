/*
 * Deletes the tags that no join row references, checking the cycle activity joins first.
 */
package app.util

import com.melrotor.timetable.database.TimetableDatabase

object UnusedTagCleaner {
    /**
     * Removes from the database every Tag that is attached neither to a cycle activity nor to an activity.
     */
    fun removeUnusedTags(database: TimetableDatabase) {
        val tagStore = database.tagStore()
        val activityTagDao = database.activityTagDao()
        val cycleActivityTagDao = database.cycleActivityTagDao()
        // Each tag needs one or two lookups; the activity join is queried only when no cycle
        // activity uses the tag.
        tagStore.getAll().forEach { tag ->
            if (cycleActivityTagDao.getElementsForTag(tag.id).isEmpty()) {
                val activities = activityTagDao.getActivitiesForTag(tag.id)
                if (activities.isEmpty())
                    tagStore.delete(tag)
            }
        }
    }
}
