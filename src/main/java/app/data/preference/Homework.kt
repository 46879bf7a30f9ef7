package app.data.preference

import java.util.Date

/**
 * Encapsulates a homework
 */
data class Homework(
        var id: Long,
        var subject: String, var dueDate: Date,
        var description: String, var colorIndex: Int,
        var isDeleting: Boolean)
