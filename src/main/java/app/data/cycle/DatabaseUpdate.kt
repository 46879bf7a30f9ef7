package app.data.cycle

/**
 * Holds the timestamp of the last update of the database
 */
data class DatabaseUpdate(
        /** Identifier of the entity */
        @JvmField var id: Long = 0,
        /** Timestamp of the last update of the database */
        @JvmField var lastUpdateTimestamp: Long = 0L)
