package app.data.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id_tag of 0 lets Room assign the key on insert.
 */
@Entity
data class Tag (
        @PrimaryKey(autoGenerate = true) var id_tag: Long = 0L,
        var label: String = ""
)
