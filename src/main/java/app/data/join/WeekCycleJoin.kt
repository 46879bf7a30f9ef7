package app.data.join

/**
 * Join element between weeks and cycles
 */
data class WeekCycleJoin(
    var idWeek: Long = 0,
    var idCycle: Long = 0
)
