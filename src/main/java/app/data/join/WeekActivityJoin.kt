package app.data.join

/**
 * Join element between weeks and activities
 */
data class WeekActivityJoin(
    var id_week: Long = 0,
    var id_activity: Long = 0
)
