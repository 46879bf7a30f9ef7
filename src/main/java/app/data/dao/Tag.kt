/*
 * Stores a tag label; its key column is named `id_tag`, which join rows reference.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Tag (
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id_tag") @JvmField var id: Long = 0L,
        @JvmField var label: String = ""
)
