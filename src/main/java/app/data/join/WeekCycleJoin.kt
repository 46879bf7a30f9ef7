package app.data.join

/**
 * Join element between weeks and cycles
 */
data class WeekCycleJoin(
    var id_week: Long = 0,
    var id_cycle: Long = 0
)
