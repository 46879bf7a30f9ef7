/*
 * Defines the SQLite schema of the timetable database and hands out its data access objects.
 * createOpenHelper wraps an anonymous RoomOpenHelper.Delegate for schema version 11 into a
 * callback and passes it to the open helper built by the configured factory. Through that
 * delegate, Room creates the eleven data tables on a new file, checks their shape after a
 * migration, and on every open turns foreign keys on and starts invalidation tracking. The same
 * eleven table names appear in createAllTables, dropAllTables, createInvalidationTracker and
 * clearAllTables, and they must be kept in step. Each DAO getter builds its implementation at most
 * once, under a lock on this object, and caches it in a volatile field.
 */
package com.melrotor.timetable.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cycle.CycleActivityDao;
import app.cycle.CycleActivityDaoImpl;
import app.cycle.CycleActivityTagDao;
import app.cycle.CycleActivityTagDaoImpl;
import app.cycle.CycleDao;
import app.cycle.CycleDaoImpl;
import app.data.dao.ActivityDao;
import app.data.dao.ActivityRoomDao;
import app.data.dao.ActivityTagDao;
import app.data.dao.ActivityTagJoinRoomDao;
import app.data.dao.TagRoomDao;
import app.data.dao.TagStore;
import app.data.join.WeekActivityDaoImpl;
import app.data.join.WeekActivityDao;
import app.data.join.WeekCycleDao;
import app.data.join.WeekCycleDaoImpl;
import app.data.join.WeekDao;
import app.data.join.WeekDaoImpl;
import app.data.preference.HomeworkDao2;
import app.data.cycle.DatabaseUpdateMarker;
import app.data.cycle.UpdateTimestampDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The concrete database object shared by the Room runtime and the DAO getters. Room calls
 * createOpenHelper and createInvalidationTracker on it. mDatabase, mCallbacks and the transaction
 * methods used below are inherited, since they are reached through this class without being
 * declared in it.
 */
public final class TimetableDatabase_Impl extends TimetableDatabase {
  /**
   * Each DAO field starts null and is set at most once by its getter below. volatile lets a
   * getter's unlocked first read see an instance that another thread finished building inside the
   * synchronized block, so that read can skip the lock. The fields are public, so writing one from
   * outside changes the instance its getter returns.
   */
  public volatile ActivityDao activityDao;

  public volatile ActivityTagDao activityTagDao;

  public volatile CycleActivityDao cycleActivityDao;

  public volatile CycleActivityTagDao cycleActivityTagDao;

  public volatile CycleDao cycleDao;

  public volatile DatabaseUpdateMarker databaseUpdateMarker;

  public volatile HomeworkDao2 homeworkDao;

  public volatile TagStore tagStore;

  public volatile WeekActivityDao weekActivityDao;

  /**
   * This field is named joinCycleDao but typed WeekCycleDao. The getter of the same name fills it
   * with a WeekCycleDaoImpl.
   */
  public volatile WeekCycleDao joinCycleDao;

  public volatile WeekDao weekDao;

  /**
   * Builds the delegate that owns the schema, wraps it in a RoomOpenHelper callback, and hands
   * that callback to the helper factory from config. The delegate methods do not run here. They
   * run later, when the helper opens or creates the database file.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 11 and the two strings after this anonymous class go together. The first string is the
    // value that createAllTables writes into room_master_table. A schema change means editing the statements in
    // createAllTables, the checks in validateMigration and that string together.
    final SupportSQLiteOpenHelper.Callback _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      // Runs only when the helper creates a new database, before onOpen. The CREATE INDEX
      // statements have no IF NOT EXISTS, so running this method against a file that already holds
      // these indexes throws an SQL error instead of skipping them.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All sixteen columns are NOT NULL, so every insert must supply each one except
        // id_activity, which AUTOINCREMENT fills. AUTOINCREMENT records the largest id ever issued
        // in sqlite_sequence, so ids of deleted rows are not handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activity` (`id_activity` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days_of_week` TEXT NOT NULL, `label` TEXT NOT NULL, `room` TEXT NOT NULL, `color_index` INTEGER NOT NULL, `start_hour` INTEGER NOT NULL, `start_minute` INTEGER NOT NULL, `duration_in_minutes` INTEGER NOT NULL, `last_alarm_timestamp` INTEGER NOT NULL, `reminder_active` INTEGER NOT NULL, `reminder_timer_in_minutes` INTEGER NOT NULL, `reminder_is_alarm` INTEGER NOT NULL, `notification_ringtone_id` INTEGER NOT NULL, `alarm_ringtone_id` INTEGER NOT NULL, `do_not_disturb` INTEGER NOT NULL, `is_deleting` INTEGER NOT NULL)");
        // cycle is the parent of cycle_activity and of week_cycle_join. With foreign keys on,
        // deleting cycle 5 removes its cycle_activity rows and its week_cycle_join rows, and each
        // removed cycle_activity row in turn removes its rows in cycle_activity_tag_join.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cycle` (`id_cycle` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_date_timestamp` INTEGER NOT NULL, `days_of_week` TEXT NOT NULL, `is_deleting` INTEGER NOT NULL)");
        // Has the same timing and reminder columns as activity, plus id_cycle, index_in_cycle and
        // is_break. With foreign keys on, an insert whose id_cycle names no existing cycle row
        // fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cycle_activity` (`id_cycle_activity` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_cycle` INTEGER NOT NULL, `index_in_cycle` INTEGER NOT NULL, `is_break` INTEGER NOT NULL, `label` TEXT NOT NULL, `color_index` INTEGER NOT NULL, `room` TEXT NOT NULL, `start_hour` INTEGER NOT NULL, `start_minute` INTEGER NOT NULL, `duration_in_minutes` INTEGER NOT NULL, `last_alarm_timestamp` INTEGER NOT NULL, `reminder_active` INTEGER NOT NULL, `reminder_timer_in_minutes` INTEGER NOT NULL, `reminder_is_alarm` INTEGER NOT NULL, `notification_ringtone_id` INTEGER NOT NULL, `alarm_ringtone_id` INTEGER NOT NULL, `do_not_disturb` INTEGER NOT NULL, FOREIGN KEY(`id_cycle`) REFERENCES `cycle`(`id_cycle`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The id_cycle index below lets SQLite find a cycle's children without a full table scan,
        // both when cascading a cycle delete and when querying by cycle.
        _db.execSQL("CREATE  INDEX `index_cycle_activity_id_cycle_activity` ON `cycle_activity` (`id_cycle_activity`)");
        _db.execSQL("CREATE  INDEX `index_cycle_activity_id_cycle` ON `cycle_activity` (`id_cycle`)");
        // label has no UNIQUE rule, so two tags may carry the same text. The only links from tags
        // to activities and cycle activities are the two join tables below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tag` (`id_tag` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL)");
        // Links one activity to one tag. The composite primary key rejects a second row with the
        // same pair. With foreign keys on, deleting either the activity or the tag removes the
        // link.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activity_tag_join` (`id_activity` INTEGER NOT NULL, `id_tag` INTEGER NOT NULL, PRIMARY KEY(`id_activity`, `id_tag`), FOREIGN KEY(`id_activity`) REFERENCES `activity`(`id_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_tag`) REFERENCES `Tag`(`id_tag`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_activity_tag_join_id_tag` ON `activity_tag_join` (`id_tag`)");
        // Same shape as activity_tag_join, but it links cycle_activity rows to tags, and each of
        // its two key columns gets its own index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cycle_activity_tag_join` (`id_cycle_activity` INTEGER NOT NULL, `id_tag` INTEGER NOT NULL, PRIMARY KEY(`id_cycle_activity`, `id_tag`), FOREIGN KEY(`id_cycle_activity`) REFERENCES `cycle_activity`(`id_cycle_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_tag`) REFERENCES `Tag`(`id_tag`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_cycle_activity_tag_join_id_tag` ON `cycle_activity_tag_join` (`id_tag`)");
        _db.execSQL("CREATE  INDEX `index_cycle_activity_tag_join_id_cycle_activity` ON `cycle_activity_tag_join` (`id_cycle_activity`)");
        // homework has no foreign keys, so deleting an activity, cycle or week leaves homework
        // rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `homework` (`id_homework` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT NOT NULL, `due_date` INTEGER NOT NULL, `description` TEXT NOT NULL, `color` INTEGER NOT NULL, `is_deleting` INTEGER NOT NULL)");
        // Any hand-written query that reads or sorts by `order` must quote it with backticks as
        // here, or SQLite parses it as the ORDER keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week` (`id_week` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL, `order` INTEGER NOT NULL, `color_index` INTEGER NOT NULL)");
        // Both foreign keys cascade. With foreign keys on, deleting a week or an activity removes
        // the links that name it here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week_activity_join` (`id_week` INTEGER NOT NULL, `id_activity` INTEGER NOT NULL, PRIMARY KEY(`id_week`, `id_activity`), FOREIGN KEY(`id_activity`) REFERENCES `activity`(`id_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_week`) REFERENCES `week`(`id_week`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_week_activity_join_id_week` ON `week_activity_join` (`id_week`)");
        _db.execSQL("CREATE  INDEX `index_week_activity_join_id_activity` ON `week_activity_join` (`id_activity`)");
        // Works like week_activity_join, but links weeks to cycles. Deleting either side removes
        // the link when foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week_cycle_join` (`id_week` INTEGER NOT NULL, `id_cycle` INTEGER NOT NULL, PRIMARY KEY(`id_week`, `id_cycle`), FOREIGN KEY(`id_cycle`) REFERENCES `cycle`(`id_cycle`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_week`) REFERENCES `week`(`id_week`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_week_cycle_join_id_week` ON `week_cycle_join` (`id_week`)");
        _db.execSQL("CREATE  INDEX `index_week_cycle_join_id_cycle` ON `week_cycle_join` (`id_cycle`)");
        // As an INTEGER PRIMARY KEY, id aliases the rowid. An insert without an id gets one above
        // the current largest, and the id of a deleted row can be issued again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `database_update` (`id` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table is kept apart from the eleven data tables. dropAllTables,
        // createInvalidationTracker and clearAllTables all leave it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps this table at a single row, and INSERT OR REPLACE overwrites that
        // row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c2c651af544b6a1d572b5e1d0d5a82c6\")");
      }

      // Drops every table that createAllTables creates, but leaves room_master_table in place. Its row is
      // overwritten the next time a runs. Every statement has IF EXISTS, so a partly built schema
      // is dropped without error.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each index belongs to its table, so dropping the tables removes the indexes with them,
        // and no DROP INDEX statement is needed.
        _db.execSQL("DROP TABLE IF EXISTS `activity`");
        _db.execSQL("DROP TABLE IF EXISTS `cycle`");
        _db.execSQL("DROP TABLE IF EXISTS `cycle_activity`");
        _db.execSQL("DROP TABLE IF EXISTS `Tag`");
        _db.execSQL("DROP TABLE IF EXISTS `activity_tag_join`");
        _db.execSQL("DROP TABLE IF EXISTS `cycle_activity_tag_join`");
        _db.execSQL("DROP TABLE IF EXISTS `homework`");
        _db.execSQL("DROP TABLE IF EXISTS `week`");
        _db.execSQL("DROP TABLE IF EXISTS `week_activity_join`");
        _db.execSQL("DROP TABLE IF EXISTS `week_cycle_join`");
        _db.execSQL("DROP TABLE IF EXISTS `database_update`");
      }

      // Only checks that each entry of mCallbacks is non-null: a null entry throws NullPointerException,
      // and a null mCallbacks is skipped. No entry is called here.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (TimetableDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TimetableDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(TimetableDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        TimetableDatabase_Impl.this.mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off. Without this line, none
        // of the ON DELETE CASCADE clauses act, and rows pointing at missing parents are accepted.
        // It runs on every open, not only after create.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the table list given in
        // createInvalidationTracker.
        TimetableDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // Each entry of mCallbacks gets onOpen(_db) in list order. This happens after foreign keys are on
        // and after internalInitInvalidationTracker, and a null entry throws NullPointerException.
        if (TimetableDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TimetableDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TimetableDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks each table against the shape createAllTables creates, in the same order, and throws
      // IllegalStateException at the first difference. The message holds both the expected and the
      // found description. Any edit to a statement in createAllTables must be mirrored here, or opening the
      // database fails. room_master_table is not checked.
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 16 equals the number of columns put below. For each table, the expected
        // description is built from scratch and then compared with what TableInfo.read finds in
        // the live file.
        final HashMap<String, TableInfo.Column> _columnsactivity = new HashMap<String, TableInfo.Column>(16);
        // The last argument follows the column's place in the PRIMARY KEY. It is 1 for a single
        // key and 0 for other columns; the join tables use 1 and 2 in the order their key is
        // declared. The boolean is true for every column, matching NOT NULL on all of them in createAllTables.
        _columnsactivity.put("id_activity", new TableInfo.Column("id_activity", "INTEGER", true, 1));
        _columnsactivity.put("days_of_week", new TableInfo.Column("days_of_week", "TEXT", true, 0));
        _columnsactivity.put("label", new TableInfo.Column("label", "TEXT", true, 0));
        _columnsactivity.put("room", new TableInfo.Column("room", "TEXT", true, 0));
        _columnsactivity.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnsactivity.put("start_hour", new TableInfo.Column("start_hour", "INTEGER", true, 0));
        _columnsactivity.put("start_minute", new TableInfo.Column("start_minute", "INTEGER", true, 0));
        _columnsactivity.put("duration_in_minutes", new TableInfo.Column("duration_in_minutes", "INTEGER", true, 0));
        _columnsactivity.put("last_alarm_timestamp", new TableInfo.Column("last_alarm_timestamp", "INTEGER", true, 0));
        _columnsactivity.put("reminder_active", new TableInfo.Column("reminder_active", "INTEGER", true, 0));
        _columnsactivity.put("reminder_timer_in_minutes", new TableInfo.Column("reminder_timer_in_minutes", "INTEGER", true, 0));
        _columnsactivity.put("reminder_is_alarm", new TableInfo.Column("reminder_is_alarm", "INTEGER", true, 0));
        _columnsactivity.put("notification_ringtone_id", new TableInfo.Column("notification_ringtone_id", "INTEGER", true, 0));
        _columnsactivity.put("alarm_ringtone_id", new TableInfo.Column("alarm_ringtone_id", "INTEGER", true, 0));
        _columnsactivity.put("do_not_disturb", new TableInfo.Column("do_not_disturb", "INTEGER", true, 0));
        _columnsactivity.put("is_deleting", new TableInfo.Column("is_deleting", "INTEGER", true, 0));
        // Empty sets mean the live activity table must have no foreign keys and no indexes. An
        // extra index added to the file by some other route would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysactivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesactivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoactivity = new TableInfo("activity", _columnsactivity, _foreignKeysactivity, _indicesactivity);
        final TableInfo _existingactivity = TableInfo.read(_db, "activity");
        // TableInfo equality compares the table name, the column map, the foreign key set and the
        // index set. The first mismatch throws out of the open, so the tables after it are not
        // checked.
        if (! _infoactivity.equals(_existingactivity)) {
          throw new IllegalStateException("Migration didn't properly handle activity(com.melrotor.timetable.data.Activity).\n"
                  + " Expected:\n" + _infoactivity + "\n"
                  + " Found:\n" + _existingactivity);
        }
        // cycle declares no foreign keys of its own. Other tables point at it, and those checks
        // are made on the child tables.
        final HashMap<String, TableInfo.Column> _columnscycle = new HashMap<String, TableInfo.Column>(4);
        _columnscycle.put("id_cycle", new TableInfo.Column("id_cycle", "INTEGER", true, 1));
        _columnscycle.put("start_date_timestamp", new TableInfo.Column("start_date_timestamp", "INTEGER", true, 0));
        _columnscycle.put("days_of_week", new TableInfo.Column("days_of_week", "TEXT", true, 0));
        _columnscycle.put("is_deleting", new TableInfo.Column("is_deleting", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeyscycle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicescycle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infocycle = new TableInfo("cycle", _columnscycle, _foreignKeyscycle, _indicescycle);
        final TableInfo _existingcycle = TableInfo.read(_db, "cycle");
        if (! _infocycle.equals(_existingcycle)) {
          throw new IllegalStateException("Migration didn't properly handle cycle(com.melrotor.timetable.cycle.Cycle).\n"
                  + " Expected:\n" + _infocycle + "\n"
                  + " Found:\n" + _existingcycle);
        }
        // Capacity 17 matches the seventeen columns in the CREATE statement for cycle_activity.
        final HashMap<String, TableInfo.Column> _columnscycle_activity = new HashMap<String, TableInfo.Column>(17);
        _columnscycle_activity.put("id_cycle_activity", new TableInfo.Column("id_cycle_activity", "INTEGER", true, 1));
        _columnscycle_activity.put("id_cycle", new TableInfo.Column("id_cycle", "INTEGER", true, 0));
        _columnscycle_activity.put("index_in_cycle", new TableInfo.Column("index_in_cycle", "INTEGER", true, 0));
        _columnscycle_activity.put("is_break", new TableInfo.Column("is_break", "INTEGER", true, 0));
        _columnscycle_activity.put("label", new TableInfo.Column("label", "TEXT", true, 0));
        _columnscycle_activity.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnscycle_activity.put("room", new TableInfo.Column("room", "TEXT", true, 0));
        _columnscycle_activity.put("start_hour", new TableInfo.Column("start_hour", "INTEGER", true, 0));
        _columnscycle_activity.put("start_minute", new TableInfo.Column("start_minute", "INTEGER", true, 0));
        _columnscycle_activity.put("duration_in_minutes", new TableInfo.Column("duration_in_minutes", "INTEGER", true, 0));
        _columnscycle_activity.put("last_alarm_timestamp", new TableInfo.Column("last_alarm_timestamp", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_active", new TableInfo.Column("reminder_active", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_timer_in_minutes", new TableInfo.Column("reminder_timer_in_minutes", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_is_alarm", new TableInfo.Column("reminder_is_alarm", "INTEGER", true, 0));
        _columnscycle_activity.put("notification_ringtone_id", new TableInfo.Column("notification_ringtone_id", "INTEGER", true, 0));
        _columnscycle_activity.put("alarm_ringtone_id", new TableInfo.Column("alarm_ringtone_id", "INTEGER", true, 0));
        _columnscycle_activity.put("do_not_disturb", new TableInfo.Column("do_not_disturb", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeyscycle_activity = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments follow the FOREIGN KEY clause in createAllTables: referenced table, ON DELETE action, ON
        // UPDATE action, local columns, referenced columns. The actions appear in the reverse of
        // their order in the SQL text.
        _foreignKeyscycle_activity.add(new TableInfo.ForeignKey("cycle", "CASCADE", "NO ACTION", Arrays.asList("id_cycle"), Arrays.asList("id_cycle")));
        final HashSet<TableInfo.Index> _indicescycle_activity = new HashSet<TableInfo.Index>(2);
        // false matches the plain CREATE INDEX in createAllTables; none of the indexes is UNIQUE.
        // id_cycle_activity has its own index although it is the primary key. The expected index
        // set must match createAllTables exactly.
        _indicescycle_activity.add(new TableInfo.Index("index_cycle_activity_id_cycle_activity", false, Arrays.asList("id_cycle_activity")));
        _indicescycle_activity.add(new TableInfo.Index("index_cycle_activity_id_cycle", false, Arrays.asList("id_cycle")));
        final TableInfo _infocycle_activity = new TableInfo("cycle_activity", _columnscycle_activity, _foreignKeyscycle_activity, _indicescycle_activity);
        final TableInfo _existingcycle_activity = TableInfo.read(_db, "cycle_activity");
        if (! _infocycle_activity.equals(_existingcycle_activity)) {
          throw new IllegalStateException("Migration didn't properly handle cycle_activity(com.melrotor.timetable.cycle.CycleActivity).\n"
                  + " Expected:\n" + _infocycle_activity + "\n"
                  + " Found:\n" + _existingcycle_activity);
        }
        // Tag is the only table whose name starts with a capital. The same case is used in createAllTables, dropAllTables,
        // here, in the foreign keys of both tag joins, and in createInvalidationTracker, and it has to stay identical
        // across all of them.
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(2);
        _columnsTag.put("id_tag", new TableInfo.Column("id_tag", "INTEGER", true, 1));
        _columnsTag.put("label", new TableInfo.Column("label", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "Tag");
        if (! _infoTag.equals(_existingTag)) {
          throw new IllegalStateException("Migration didn't properly handle Tag(com.melrotor.timetable.data.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        // Key positions 1 and 2 follow PRIMARY KEY(`id_activity`, `id_tag`). Swapping the order in
        // only one of the two places makes the check fail.
        final HashMap<String, TableInfo.Column> _columnsactivity_tag_join = new HashMap<String, TableInfo.Column>(2);
        _columnsactivity_tag_join.put("id_activity", new TableInfo.Column("id_activity", "INTEGER", true, 1));
        _columnsactivity_tag_join.put("id_tag", new TableInfo.Column("id_tag", "INTEGER", true, 2));
        // The foreign keys are held in a HashSet, so the order in which they are added does not
        // affect the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysactivity_tag_join = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysactivity_tag_join.add(new TableInfo.ForeignKey("activity", "CASCADE", "NO ACTION", Arrays.asList("id_activity"), Arrays.asList("id_activity")));
        _foreignKeysactivity_tag_join.add(new TableInfo.ForeignKey("Tag", "CASCADE", "NO ACTION", Arrays.asList("id_tag"), Arrays.asList("id_tag")));
        // Only id_tag is indexed here. id_activity leads the composite primary key, and the check
        // expects exactly this one index, so adding one in createAllTables alone would fail validateMigration.
        final HashSet<TableInfo.Index> _indicesactivity_tag_join = new HashSet<TableInfo.Index>(1);
        _indicesactivity_tag_join.add(new TableInfo.Index("index_activity_tag_join_id_tag", false, Arrays.asList("id_tag")));
        final TableInfo _infoactivity_tag_join = new TableInfo("activity_tag_join", _columnsactivity_tag_join, _foreignKeysactivity_tag_join, _indicesactivity_tag_join);
        final TableInfo _existingactivity_tag_join = TableInfo.read(_db, "activity_tag_join");
        if (! _infoactivity_tag_join.equals(_existingactivity_tag_join)) {
          throw new IllegalStateException("Migration didn't properly handle activity_tag_join(com.melrotor.timetable.data.ActivityTagJoin).\n"
                  + " Expected:\n" + _infoactivity_tag_join + "\n"
                  + " Found:\n" + _existingactivity_tag_join);
        }
        // Same checks as activity_tag_join, with id_cycle_activity in the first key position and
        // an index expected on each key column.
        final HashMap<String, TableInfo.Column> _columnscycle_activity_tag_join = new HashMap<String, TableInfo.Column>(2);
        _columnscycle_activity_tag_join.put("id_cycle_activity", new TableInfo.Column("id_cycle_activity", "INTEGER", true, 1));
        _columnscycle_activity_tag_join.put("id_tag", new TableInfo.Column("id_tag", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeyscycle_activity_tag_join = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeyscycle_activity_tag_join.add(new TableInfo.ForeignKey("cycle_activity", "CASCADE", "NO ACTION", Arrays.asList("id_cycle_activity"), Arrays.asList("id_cycle_activity")));
        _foreignKeyscycle_activity_tag_join.add(new TableInfo.ForeignKey("Tag", "CASCADE", "NO ACTION", Arrays.asList("id_tag"), Arrays.asList("id_tag")));
        final HashSet<TableInfo.Index> _indicescycle_activity_tag_join = new HashSet<TableInfo.Index>(2);
        _indicescycle_activity_tag_join.add(new TableInfo.Index("index_cycle_activity_tag_join_id_tag", false, Arrays.asList("id_tag")));
        _indicescycle_activity_tag_join.add(new TableInfo.Index("index_cycle_activity_tag_join_id_cycle_activity", false, Arrays.asList("id_cycle_activity")));
        final TableInfo _infocycle_activity_tag_join = new TableInfo("cycle_activity_tag_join", _columnscycle_activity_tag_join, _foreignKeyscycle_activity_tag_join, _indicescycle_activity_tag_join);
        final TableInfo _existingcycle_activity_tag_join = TableInfo.read(_db, "cycle_activity_tag_join");
        if (! _infocycle_activity_tag_join.equals(_existingcycle_activity_tag_join)) {
          throw new IllegalStateException("Migration didn't properly handle cycle_activity_tag_join(com.melrotor.timetable.cycle.CycleActivityJoinTag).\n"
                  + " Expected:\n" + _infocycle_activity_tag_join + "\n"
                  + " Found:\n" + _existingcycle_activity_tag_join);
        }
        // homework has six columns, and it expects no foreign keys and no indexes.
        final HashMap<String, TableInfo.Column> _columnshomework = new HashMap<String, TableInfo.Column>(6);
        _columnshomework.put("id_homework", new TableInfo.Column("id_homework", "INTEGER", true, 1));
        _columnshomework.put("subject", new TableInfo.Column("subject", "TEXT", true, 0));
        _columnshomework.put("due_date", new TableInfo.Column("due_date", "INTEGER", true, 0));
        _columnshomework.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnshomework.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        _columnshomework.put("is_deleting", new TableInfo.Column("is_deleting", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeyshomework = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indiceshomework = new HashSet<TableInfo.Index>(0);
        final TableInfo _infohomework = new TableInfo("homework", _columnshomework, _foreignKeyshomework, _indiceshomework);
        final TableInfo _existinghomework = TableInfo.read(_db, "homework");
        if (! _infohomework.equals(_existinghomework)) {
          throw new IllegalStateException("Migration didn't properly handle homework(com.melrotor.timetable.homework.Homework).\n"
                  + " Expected:\n" + _infohomework + "\n"
                  + " Found:\n" + _existinghomework);
        }
        final HashMap<String, TableInfo.Column> _columnsweek = new HashMap<String, TableInfo.Column>(4);
        _columnsweek.put("id_week", new TableInfo.Column("id_week", "INTEGER", true, 1));
        _columnsweek.put("label", new TableInfo.Column("label", "TEXT", true, 0));
        // order is an SQL keyword, which is why createAllTables wraps it in backticks. The plain name is used
        // here.
        _columnsweek.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsweek.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysweek = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesweek = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoweek = new TableInfo("week", _columnsweek, _foreignKeysweek, _indicesweek);
        final TableInfo _existingweek = TableInfo.read(_db, "week");
        if (! _infoweek.equals(_existingweek)) {
          throw new IllegalStateException("Migration didn't properly handle week(com.melrotor.timetable.week.Week).\n"
                  + " Expected:\n" + _infoweek + "\n"
                  + " Found:\n" + _existingweek);
        }
        // The key is declared as (`id_week`, `id_activity`), so id_week takes position 1 here. The
        // foreign keys are added activity first, but set order is not compared.
        final HashMap<String, TableInfo.Column> _columnsweek_activity_join = new HashMap<String, TableInfo.Column>(2);
        _columnsweek_activity_join.put("id_week", new TableInfo.Column("id_week", "INTEGER", true, 1));
        _columnsweek_activity_join.put("id_activity", new TableInfo.Column("id_activity", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysweek_activity_join = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysweek_activity_join.add(new TableInfo.ForeignKey("activity", "CASCADE", "NO ACTION", Arrays.asList("id_activity"), Arrays.asList("id_activity")));
        _foreignKeysweek_activity_join.add(new TableInfo.ForeignKey("week", "CASCADE", "NO ACTION", Arrays.asList("id_week"), Arrays.asList("id_week")));
        final HashSet<TableInfo.Index> _indicesweek_activity_join = new HashSet<TableInfo.Index>(2);
        _indicesweek_activity_join.add(new TableInfo.Index("index_week_activity_join_id_week", false, Arrays.asList("id_week")));
        _indicesweek_activity_join.add(new TableInfo.Index("index_week_activity_join_id_activity", false, Arrays.asList("id_activity")));
        final TableInfo _infoweek_activity_join = new TableInfo("week_activity_join", _columnsweek_activity_join, _foreignKeysweek_activity_join, _indicesweek_activity_join);
        final TableInfo _existingweek_activity_join = TableInfo.read(_db, "week_activity_join");
        if (! _infoweek_activity_join.equals(_existingweek_activity_join)) {
          throw new IllegalStateException("Migration didn't properly handle week_activity_join(com.melrotor.timetable.week.WeekActivityJoin).\n"
                  + " Expected:\n" + _infoweek_activity_join + "\n"
                  + " Found:\n" + _existingweek_activity_join);
        }
        // Same pattern as week_activity_join: id_week is key position 1, id_cycle is position 2,
        // and each column has its own index.
        final HashMap<String, TableInfo.Column> _columnsweek_cycle_join = new HashMap<String, TableInfo.Column>(2);
        _columnsweek_cycle_join.put("id_week", new TableInfo.Column("id_week", "INTEGER", true, 1));
        _columnsweek_cycle_join.put("id_cycle", new TableInfo.Column("id_cycle", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysweek_cycle_join = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysweek_cycle_join.add(new TableInfo.ForeignKey("cycle", "CASCADE", "NO ACTION", Arrays.asList("id_cycle"), Arrays.asList("id_cycle")));
        _foreignKeysweek_cycle_join.add(new TableInfo.ForeignKey("week", "CASCADE", "NO ACTION", Arrays.asList("id_week"), Arrays.asList("id_week")));
        final HashSet<TableInfo.Index> _indicesweek_cycle_join = new HashSet<TableInfo.Index>(2);
        _indicesweek_cycle_join.add(new TableInfo.Index("index_week_cycle_join_id_week", false, Arrays.asList("id_week")));
        _indicesweek_cycle_join.add(new TableInfo.Index("index_week_cycle_join_id_cycle", false, Arrays.asList("id_cycle")));
        final TableInfo _infoweek_cycle_join = new TableInfo("week_cycle_join", _columnsweek_cycle_join, _foreignKeysweek_cycle_join, _indicesweek_cycle_join);
        final TableInfo _existingweek_cycle_join = TableInfo.read(_db, "week_cycle_join");
        if (! _infoweek_cycle_join.equals(_existingweek_cycle_join)) {
          throw new IllegalStateException("Migration didn't properly handle week_cycle_join(com.melrotor.timetable.week.WeekCycleJoin).\n"
                  + " Expected:\n" + _infoweek_cycle_join + "\n"
                  + " Found:\n" + _existingweek_cycle_join);
        }
        // Two columns, with no foreign keys and no indexes expected.
        final HashMap<String, TableInfo.Column> _columnsdatabase_update = new HashMap<String, TableInfo.Column>(2);
        // Unlike the other single keys, this id has no AUTOINCREMENT in createAllTables, but it still takes key
        // position 1.
        _columnsdatabase_update.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsdatabase_update.put("last_update_timestamp", new TableInfo.Column("last_update_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysdatabase_update = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesdatabase_update = new HashSet<TableInfo.Index>(0);
        final TableInfo _infodatabase_update = new TableInfo("database_update", _columnsdatabase_update, _foreignKeysdatabase_update, _indicesdatabase_update);
        final TableInfo _existingdatabase_update = TableInfo.read(_db, "database_update");
        // This is the last check. Reaching the end of the method without an exception means every
        // table matched.
        if (! _infodatabase_update.equals(_existingdatabase_update)) {
          throw new IllegalStateException("Migration didn't properly handle database_update(com.melrotor.timetable.database_update.DatabaseUpdate).\n"
                  + " Expected:\n" + _infodatabase_update + "\n"
                  + " Found:\n" + _existingdatabase_update);
        }
      }
    }, "c2c651af544b6a1d572b5e1d0d5a82c6", "7fd6e31a41cf0477b9487811fd235929");
    // The name is passed through unchanged. With the framework SQLite helper, a null name gives an
    // in-memory database instead of a file.
    final Context _context = config.context;
    final String _name = config.name;
    // The check is done here because the Configuration builder below needs a non-null context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The callback set here is the RoomOpenHelper, so the create, upgrade and open events of the
    // underlying helper reach the delegate methods above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build();
    // The factory from config decides which SQLite implementation backs the helper, and this
    // method returns whatever it builds.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * The tracker watches the listed tables, so Room can notify observers when a write touches one
   * of them.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>();
    final Map<String, Set<String>> _viewTables = Collections.emptyMap();
    // Lists every table that createAllTables creates except room_master_table, in the same order, so a new table
    // has to be added here too. There are no shadow tables and no views, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"activity","cycle","cycle_activity","Tag","activity_tag_join","cycle_activity_tag_join","homework","week","week_activity_join","week_cycle_join","database_update"});
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    // Opens or reuses the writable connection. If the database has not been opened yet, the create
    // or migration path and onOpen run during this call.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // This runs before beginTransaction because SQLite ignores a change to foreign_keys inside a
      // transaction. With enforcement off, deleting activity before activity_tag_join neither
      // cascades nor fails, so the order of the list below does not matter.
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      super.beginTransaction();
      // Same tables and order as createInvalidationTracker. room_master_table is not in the list,
      // so the identity hash row survives a clear.
      for (String _table : new String[]{"activity","cycle","cycle_activity","Tag","activity_tag_join","cycle_activity_tag_join","homework","week","week_activity_join","week_cycle_join","database_update"}) {
        // DELETE FROM keeps the tables and indexes and does not reset sqlite_sequence. If activity
        // ids reached 30 before a clear, the next insert gets 31. database_update has no
        // AUTOINCREMENT, so its ids can start again from 1.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Marks the deletes for commit. If any DELETE throws, this line is skipped, and
      // endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction first, then turns enforcement back on, both inside finally. The
      // connection is therefore not left with foreign keys off, whether or not the deletes
      // succeeded.
      super.endTransaction();
      _db.execSQL("PRAGMA foreign_keys = TRUE");
    }
  }

  /**
   * Double-checked lazy creation. After the first call, the unlocked read returns the cached DAO.
   * Only early callers take the lock, and the second null check inside it stops two threads that
   * both saw null from building two instances. Each DAO is given this database object.
   */
  @Override
  public ActivityDao activityDao() {
    if (activityDao != null) {
      return activityDao;
    } else {
      synchronized(this) {
        if(activityDao == null) {
          activityDao = new ActivityRoomDao(this);
        }
        return activityDao;
      }
    }
  }

  /**
   * Callers share one ActivityTagJoinRoomDao for the life of this database object, created on the
   * first call.
   */
  @Override
  public ActivityTagDao activityTagDao() {
    if (activityTagDao != null) {
      return activityTagDao;
    } else {
      synchronized(this) {
        if(activityTagDao == null) {
          activityTagDao = new ActivityTagJoinRoomDao(this);
        }
        return activityTagDao;
      }
    }
  }

  /**
   * The lock is this database object, shared by every getter here. First calls to different
   * getters on different threads therefore wait on each other, though only briefly, while one
   * constructor runs.
   */
  @Override
  public CycleActivityDao cycleActivityDao() {
    if (cycleActivityDao != null) {
      return cycleActivityDao;
    } else {
      synchronized(this) {
        if(cycleActivityDao == null) {
          cycleActivityDao = new CycleActivityDaoImpl(this);
        }
        return cycleActivityDao;
      }
    }
  }

  /**
   * Follows the same pattern and caches a single CycleActivityTagDaoImpl.
   */
  @Override
  public CycleActivityTagDao cycleActivityTagDao() {
    if (cycleActivityTagDao != null) {
      return cycleActivityTagDao;
    } else {
      synchronized(this) {
        if(cycleActivityTagDao == null) {
          cycleActivityTagDao = new CycleActivityTagDaoImpl(this);
        }
        return cycleActivityTagDao;
      }
    }
  }

  /**
   * Follows the same pattern and caches a single CycleDaoImpl.
   */
  @Override
  public CycleDao cycleDao() {
    if (cycleDao != null) {
      return cycleDao;
    } else {
      synchronized(this) {
        if(cycleDao == null) {
          cycleDao = new CycleDaoImpl(this);
        }
        return cycleDao;
      }
    }
  }

  /**
   * The DatabaseUpdateMarker type is filled by UpdateTimestampDao_Impl. The class name differs
   * from the interface name, while the getter name matches the field.
   */
  @Override
  public DatabaseUpdateMarker databaseUpdateMarker() {
    if (databaseUpdateMarker != null) {
      return databaseUpdateMarker;
    } else {
      synchronized(this) {
        if(databaseUpdateMarker == null) {
          databaseUpdateMarker = new UpdateTimestampDao_Impl(this);
        }
        return databaseUpdateMarker;
      }
    }
  }

  /**
   * HomeworkDao2 is both the field type and the class constructed here.
   */
  @Override
  public HomeworkDao2 homeworkDao() {
    if (homeworkDao != null) {
      return homeworkDao;
    } else {
      synchronized(this) {
        if(homeworkDao == null) {
          homeworkDao = new HomeworkDao2(this);
        }
        return homeworkDao;
      }
    }
  }

  /**
   * The TagStore field is filled by a TagRoomDao built with this database.
   */
  @Override
  public TagStore tagStore() {
    if (tagStore != null) {
      return tagStore;
    } else {
      synchronized(this) {
        if(tagStore == null) {
          tagStore = new TagRoomDao(this);
        }
        return tagStore;
      }
    }
  }

  /**
   * Follows the same pattern and caches a single WeekActivityDaoImpl.
   */
  @Override
  public WeekActivityDao weekActivityDao() {
    if (weekActivityDao != null) {
      return weekActivityDao;
    } else {
      synchronized(this) {
        if(weekActivityDao == null) {
          weekActivityDao = new WeekActivityDaoImpl(this);
        }
        return weekActivityDao;
      }
    }
  }

  /**
   * The getter named joinCycleDao returns the WeekCycleDao field of the same name, built on the
   * first call as a WeekCycleDaoImpl.
   */
  @Override
  public WeekCycleDao joinCycleDao() {
    if (joinCycleDao != null) {
      return joinCycleDao;
    } else {
      synchronized(this) {
        if(joinCycleDao == null) {
          joinCycleDao = new WeekCycleDaoImpl(this);
        }
        return joinCycleDao;
      }
    }
  }

  /**
   * Like every getter here, it never returns null: the locked branch builds the instance before
   * returning it, or the constructor's exception propagates.
   */
  @Override
  public WeekDao weekDao() {
    if (weekDao != null) {
      return weekDao;
    } else {
      synchronized(this) {
        if(weekDao == null) {
          weekDao = new WeekDaoImpl(this);
        }
        return weekDao;
      }
    }
  }
}
