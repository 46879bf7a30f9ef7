/*
 * Room database definition exposing one abstract accessor per DAO, plus alias methods that return
 * the same DAOs under other names. The single instance comes from a LazyValue built by
 * TimetableDatabaseFactoryProd on first request. The migration classes cover each step from
 * version 1 to 11, but each one leaves the schema unchanged.
 */
package com.melrotor.timetable.database

import android.content.Context
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cycle.CycleActivityDao
import app.cycle.CycleActivityTagDao
import app.cycle.CycleDao
import app.data.cycle.DatabaseUpdateMarker
import app.data.cycle.UpdateTimestampDao
import app.data.dao.ActivityDao
import app.data.dao.ActivityTagDao
import app.data.dao.TagStore
import app.data.join.WeekActivityDao
import app.data.join.WeekCycleDao
import app.data.join.WeekDao
import app.data.preference.HomeworkDao2
import app.timetable.TimetableDatabaseFactoryProd
import app.util.LazyValue

/**
 * The app's Room database (schema 11, file "timetable-db"); TimetableDatabase_Impl builds it.
 */
abstract class TimetableDatabase : RoomDatabase() {
    /**
     * Room generates these accessors; the aliases below call them, so both names give the same
     * DAO.
     */
    abstract fun activityDao(): ActivityDao
    abstract fun activityTagDao(): ActivityTagDao
    abstract fun cycleActivityDao(): CycleActivityDao
    abstract fun cycleActivityTagDao(): CycleActivityTagDao
    abstract fun cycleDao(): CycleDao
    abstract fun databaseUpdateMarker(): DatabaseUpdateMarker
    abstract fun homeworkDao(): HomeworkDao2
    abstract fun tagStore(): TagStore
    abstract fun weekActivityDao(): WeekActivityDao
    abstract fun joinCycleDao(): WeekCycleDao
    abstract fun weekDao(): WeekDao

    fun activityRoomDao() = activityDao()
    fun activityTagJoinDao() = activityTagDao()
    fun cycleActivityTagJoinDao() = cycleActivityTagDao()
    /**
     * The cast throws ClassCastException if the generated marker DAO does not also implement
     * UpdateTimestampDao.
     */
    fun updateTimestampDao() = databaseUpdateMarker() as UpdateTimestampDao
    fun getHomeworkDao() = homeworkDao()
    fun tagDao() = tagStore()
    fun tagRoomDao() = tagStore()
    fun weekActivityJoinDao() = weekActivityDao()
    fun weekCycleDao() = joinCycleDao()
    fun weekCycleJoinDao() = joinCycleDao()
    fun cycleWeekJoinDao() = joinCycleDao()
    fun getWeekDao() = weekDao()

    /**
     * Runs the task at once on the calling thread, with no transaction around it.
     */
    fun initialize(task: Runnable) = task.run()

    // Only schema 11 is known; earlier versions are carried over unchanged and then checked by Room.
    class FirstMigration : Migration(1, 2) { override fun migrate(database: SupportSQLiteDatabase) {} }
    /**
     * Every step in this chain has an empty body, so opening an older file changes no table.
     */
    class SecondMigration : Migration(2, 3) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class ThirdMigration : Migration(3, 4) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class FourthMigration : Migration(4, 5) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class FifthMigration : Migration(5, 6) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class SixthMigration : Migration(6, 7) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class SeventhMigration : Migration(7, 8) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class EighthMigration : Migration(8, 9) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class NinthMigration : Migration(9, 10) { override fun migrate(database: SupportSQLiteDatabase) {} }
    class TenthMigration : Migration(10, 11) { override fun migrate(database: SupportSQLiteDatabase) {} }

    companion object {
        /**
         * Built by the factory on the first getValue call and reused after that, so all callers
         * share one database.
         */
        @JvmField
        val instance = LazyValue<TimetableDatabase, Context>(TimetableDatabaseFactoryProd)

        @JvmStatic
        fun getInstance(context: Context) = instance.getValue(context)

        /**
         * Same as getInstance.
         */
        @JvmStatic
        fun getDatabase(context: Context) = getInstance(context)

        /** Runs every migration, in order, on the given database. */
        @JvmStatic
        fun migrate(database: SupportSQLiteDatabase) {
            // Applies all ten steps regardless of the database's current version; since every body
            // is empty, the database is left unchanged.
            listOf(FirstMigration(), SecondMigration(), ThirdMigration(), FourthMigration(), FifthMigration(),
                    SixthMigration(), SeventhMigration(), EighthMigration(), NinthMigration(), TenthMigration())
                    .forEach { it.migrate(database) }
        }
    }
}
