/*
 * Reports changes when the trimmed label, the tags or the room are non-empty.
 */
package app.week.refresh

import app.activity.editor.ActivityModel

class DataPresenceChecker : ActivityModel() {
    override fun hasChanges(): Boolean =
        label.trim() != "" || tags.isNotEmpty() || room != ""
}
