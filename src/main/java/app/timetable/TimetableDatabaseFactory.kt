/*
 * Callable that opens the Room database file "timetable-db" with ten migrations registered; each
 * call builds a new database instance.
 */
package app.timetable

import android.content.Context
import androidx.room.Room
import com.melrotor.timetable.database.TimetableDatabase

/**
 * Builds the timetable database and registers its migrations
 */
internal object TimetableDatabaseFactoryProd : (Context) -> TimetableDatabase {
    override fun invoke(context: Context): TimetableDatabase {
        // The application context keeps the database from holding on to an Activity.
        val db = Room.databaseBuilder(context.applicationContext, TimetableDatabase::class.java, "timetable-db")
        // Room needs a migration for every schema version step; otherwise opening an older
        // database fails.
        db.addMigrations(TimetableDatabase.FirstMigration(), TimetableDatabase.SecondMigration(), TimetableDatabase.ThirdMigration(),
                TimetableDatabase.FourthMigration(), TimetableDatabase.FifthMigration(), TimetableDatabase.SixthMigration(),
                TimetableDatabase.SeventhMigration(), TimetableDatabase.EighthMigration(), TimetableDatabase.NinthMigration(),
                TimetableDatabase.TenthMigration())
        return db.build()
    }
}
