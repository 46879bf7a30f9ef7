package app.timetable

import android.content.Context
import com.melrotor.timetable.database.TimetableDatabase

/**
 * Builds the timetable database and registers its migrations
 */
internal object TimetableDatabaseFactoryProd : (Context) -> TimetableDatabase {
    override fun invoke(context: Context): TimetableDatabase {
        val db = y.n.a.d(context.applicationContext, TimetableDatabase::class.java, "timetable-db")
        db.a(TimetableDatabase.FirstMigration(), TimetableDatabase.SecondMigration(), TimetableDatabase.ThirdMigration(),
                TimetableDatabase.FourthMigration(), TimetableDatabase.FifthMigration(), TimetableDatabase.SixthMigration(),
                TimetableDatabase.SeventhMigration(), TimetableDatabase.EighthMigration(), TimetableDatabase.NinthMigration(),
                TimetableDatabase.TenthMigration())
        return db.b() as TimetableDatabase
    }
}
