/*
 * Lets Room store Date values as epoch-millisecond Long columns and read them back, passing null
 * through both ways.
 */
package app.util

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun dateToLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun longToDate(long: Long?): Date? = if (long != null) Date(long) else null
}
