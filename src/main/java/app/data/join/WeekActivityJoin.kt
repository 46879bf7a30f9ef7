package app.data.join

/**
 * Join element between weeks and activities
 */
data class WeekActivityJoin(
    var idWeek: Long = 0,
    var idActivity: Long = 0
)
