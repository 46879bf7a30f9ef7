package app.data.cycle

/**
 * Holds the timestamp of the last update of the database
 */
data class DatabaseUpdate(
        /** Identifier of the entity */
        var id: Long = 0,
        /** Timestamp of the last update of the database */
        var last_update_timestamp: Long = 0L)
