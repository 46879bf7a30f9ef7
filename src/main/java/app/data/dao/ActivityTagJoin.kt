/*
 * Links activities to tags in a many-to-many relation, one row per activity–tag pair. The
 * composite primary key blocks the same pair from being stored twice. Cascading foreign keys
 * delete a link row when either its activity or its tag is deleted. The separate indices on both
 * columns support lookups from either side.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.CASCADE
import androidx.room.Index

@Entity(
        tableName="activity_tag_join",
        primaryKeys = ["id_activity", "id_tag"],
        foreignKeys = [
            ForeignKey(
                    entity=Activity2::class,
                    parentColumns = ["id"],
                    childColumns = ["id_activity"],
                    onDelete = CASCADE
            ),
            ForeignKey(
                    entity=Tag::class,
                    parentColumns = ["id_tag"],
                    childColumns = ["id_tag"],
                    onDelete = CASCADE
            )
        ],
        indices = [
            Index(value=["id_tag"]),
            Index(value=["id_activity"])
        ]
)
data class ActivityTagJoin(
        @ColumnInfo(name = "id_activity")
        @JvmField var activityId: Long = 0L,
        @ColumnInfo(name = "id_tag")
        @JvmField var tagId: Long = 0L
)
