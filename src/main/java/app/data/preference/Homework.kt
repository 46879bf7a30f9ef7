package app.data.preference

import java.util.Date

/**
 * Encapsulates a homework
 */
data class Homework(
        @JvmField var id: Long,
        @JvmField var subject: String, @JvmField var dueDate: Date,
        @JvmField var description: String, @JvmField var colorIndex: Int,
        @JvmField var isDeleting: Boolean)
