package com.melrotor.timetable.database;

import android.content.Context;

import app.cycle.CycleActivityDao;
import app.cycle.CycleActivityDaoImpl;
import app.cycle.CycleActivityTagDao;
import app.cycle.CycleActivityTagDaoImpl;
import app.timetable.data.cycle.CycleDao;
import app.timetable.data.cycle.CycleDaoImpl;
import app.data.dao.ActivityMarker;
import app.timetable.data.dao.ActivityRoomDao_Impl;
import app.data.dao.ActivityTagDao;
import app.timetable.data.dao.ActivityTagJoinRoomDao_Impl;
import app.data.dao.TagRoomDao;
import app.data.dao.TagStore;
import app.data.join.ActivityDao_Impl;
import app.data.join.WeekActivityDao;
import app.data.join.WeekDao;
import app.timetable.data.join.WeekDao_Impl;
import app.data.preference.HomeworkDao;
import app.timetable.data.preference.HomeworkDao_Impl;
import app.data.cycle.DatabaseUpdateMarker;
import app.data.cycle.UpdateTimestampDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Concrete database: builds and checks the schema, and hands out one lazily created DAO of each
 * kind per instance.
 */
public final class TimetableDatabase_Impl extends TimetableDatabase {
  /**
   * Each field holds one DAO, created on first request. volatile lets the unlocked first read in
   * the getter see an object fully built under the lock.
   */
  public volatile ActivityMarker activityMarker;

  public volatile ActivityTagDao activityTagDao;

  public volatile CycleActivityDao cycleActivityDao;

  public volatile CycleActivityTagDao cycleActivityTagDao;

  public volatile CycleDao cycleDao;

  public volatile DatabaseUpdateMarker databaseUpdateMarker;

  public volatile HomeworkDao homeworkDao;

  public volatile TagStore tagStore;

  public volatile WeekActivityDao weekActivityDao;

  /**
   * Fully qualified because the CycleDao of the field at 44 is a different type, imported from
   * app.timetable.data.cycle.
   */
  public volatile app.timetable.data.join.CycleDao joinCycleDao;

  public volatile WeekDao weekDao;

  @Override
  public y.y.a.c f(y.w.a config) {
    // The 11 and the two strings after this anonymous class go together. The first string is the
    // value that a writes into room_master_table. A schema change means editing the statements in
    // a, the checks in h and that string together.
    final y.w.h _openHelper = new y.w.h(config, new y.w.h.a(11) {
      // Creates every table and index, then writes the single identity row. Tables use IF NOT
      // EXISTS but the indexes do not, so this expects a database without these indexes. Each
      // referenced table comes before the tables that point at it: cycle before cycle_activity,
      // activity and Tag before the tag joins, week before both week joins. INSERT OR REPLACE on
      // the fixed id 42 keeps room_master_table at one row even if this runs again.
      @Override
      public void a(y.y.a.b _db) {
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `activity` (`id_activity` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days_of_week` TEXT NOT NULL, `label` TEXT NOT NULL, `room` TEXT NOT NULL, `color_index` INTEGER NOT NULL, `start_hour` INTEGER NOT NULL, `start_minute` INTEGER NOT NULL, `duration_in_minutes` INTEGER NOT NULL, `last_alarm_timestamp` INTEGER NOT NULL, `reminder_active` INTEGER NOT NULL, `reminder_timer_in_minutes` INTEGER NOT NULL, `reminder_is_alarm` INTEGER NOT NULL, `notification_ringtone_id` INTEGER NOT NULL, `alarm_ringtone_id` INTEGER NOT NULL, `do_not_disturb` INTEGER NOT NULL, `is_deleting` INTEGER NOT NULL)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `cycle` (`id_cycle` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_date_timestamp` INTEGER NOT NULL, `days_of_week` TEXT NOT NULL, `is_deleting` INTEGER NOT NULL)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `cycle_activity` (`id_cycle_activity` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_cycle` INTEGER NOT NULL, `index_in_cycle` INTEGER NOT NULL, `is_break` INTEGER NOT NULL, `label` TEXT NOT NULL, `color_index` INTEGER NOT NULL, `room` TEXT NOT NULL, `start_hour` INTEGER NOT NULL, `start_minute` INTEGER NOT NULL, `duration_in_minutes` INTEGER NOT NULL, `last_alarm_timestamp` INTEGER NOT NULL, `reminder_active` INTEGER NOT NULL, `reminder_timer_in_minutes` INTEGER NOT NULL, `reminder_is_alarm` INTEGER NOT NULL, `notification_ringtone_id` INTEGER NOT NULL, `alarm_ringtone_id` INTEGER NOT NULL, `do_not_disturb` INTEGER NOT NULL, FOREIGN KEY(`id_cycle`) REFERENCES `cycle`(`id_cycle`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_cycle_activity_id_cycle_activity` ON `cycle_activity` (`id_cycle_activity`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_cycle_activity_id_cycle` ON `cycle_activity` (`id_cycle`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `Tag` (`id_tag` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `activity_tag_join` (`id_activity` INTEGER NOT NULL, `id_tag` INTEGER NOT NULL, PRIMARY KEY(`id_activity`, `id_tag`), FOREIGN KEY(`id_activity`) REFERENCES `activity`(`id_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_tag`) REFERENCES `Tag`(`id_tag`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_activity_tag_join_id_tag` ON `activity_tag_join` (`id_tag`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `cycle_activity_tag_join` (`id_cycle_activity` INTEGER NOT NULL, `id_tag` INTEGER NOT NULL, PRIMARY KEY(`id_cycle_activity`, `id_tag`), FOREIGN KEY(`id_cycle_activity`) REFERENCES `cycle_activity`(`id_cycle_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_tag`) REFERENCES `Tag`(`id_tag`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_cycle_activity_tag_join_id_tag` ON `cycle_activity_tag_join` (`id_tag`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_cycle_activity_tag_join_id_cycle_activity` ON `cycle_activity_tag_join` (`id_cycle_activity`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `homework` (`id_homework` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT NOT NULL, `due_date` INTEGER NOT NULL, `description` TEXT NOT NULL, `color` INTEGER NOT NULL, `is_deleting` INTEGER NOT NULL)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `week` (`id_week` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL, `order` INTEGER NOT NULL, `color_index` INTEGER NOT NULL)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `week_activity_join` (`id_week` INTEGER NOT NULL, `id_activity` INTEGER NOT NULL, PRIMARY KEY(`id_week`, `id_activity`), FOREIGN KEY(`id_activity`) REFERENCES `activity`(`id_activity`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_week`) REFERENCES `week`(`id_week`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_week_activity_join_id_week` ON `week_activity_join` (`id_week`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_week_activity_join_id_activity` ON `week_activity_join` (`id_activity`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `week_cycle_join` (`id_week` INTEGER NOT NULL, `id_cycle` INTEGER NOT NULL, PRIMARY KEY(`id_week`, `id_cycle`), FOREIGN KEY(`id_cycle`) REFERENCES `cycle`(`id_cycle`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_week`) REFERENCES `week`(`id_week`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_week_cycle_join_id_week` ON `week_cycle_join` (`id_week`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE  INDEX `index_week_cycle_join_id_cycle` ON `week_cycle_join` (`id_cycle`)");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `database_update` (`id` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((y.y.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((y.y.a.f.a) _db).f.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c2c651af544b6a1d572b5e1d0d5a82c6\")");
      }

      // Drops every table that a creates, but leaves room_master_table in place. Its row is
      // overwritten the next time a runs. Every statement has IF EXISTS, so a partly built schema
      // is dropped without error.
      @Override
      public void b(y.y.a.b _db) {
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `activity`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `cycle`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `cycle_activity`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `Tag`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `activity_tag_join`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `cycle_activity_tag_join`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `homework`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `week`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `week_activity_join`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `week_cycle_join`");
        ((y.y.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `database_update`");
      }

      // Only checks that each entry of g_3 is non-null: a null entry throws NullPointerException,
      // and a null g_3 is skipped. No entry is called here.
      @Override
      public void c(y.y.a.b _db) {
        if (TimetableDatabase_Impl.this.g_3 != null) {
          for (int _i = 0, _size = TimetableDatabase_Impl.this.g_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(TimetableDatabase_Impl.this.g_3.get(_i));
          }
        }
      }

      @Override
      public void d(y.y.a.b _db) {
        TimetableDatabase_Impl.this.a_4 = _db;
        ((y.y.a.f.a) _db).f.execSQL("PRAGMA foreign_keys = ON");
        TimetableDatabase_Impl.this.i(_db);
        // Each entry of g_3 gets a(_db) in list order. This happens after foreign keys are on and
        // after i, and a null entry throws NullPointerException.
        if (TimetableDatabase_Impl.this.g_3 != null) {
          for (int _i = 0, _size = TimetableDatabase_Impl.this.g_3.size(); _i < _size; _i++) {
            TimetableDatabase_Impl.this.g_3.get(_i).a(_db);
          }
        }
      }

      // Checks each table against the shape a creates, in the same order, and throws
      // IllegalStateException at the first difference. The message holds both the expected and the
      // found description. Any edit to a statement in a must be mirrored here, or opening the
      // database fails. room_master_table is not checked.
      @Override
      public void h(y.y.a.b _db) {
        // The capacity equals the column count, 16 here. The other tables follow the same rule: 4,
        // 17, 2 and 6.
        final HashMap<String, y.w.r.c.a> _columnsactivity = new HashMap<String, y.w.r.c.a>(16);
        // The last argument follows the column's place in the PRIMARY KEY. It is 1 for a single
        // key and 0 for other columns; the join tables use 1 and 2 in the order their key is
        // declared. The boolean is true for every column, matching NOT NULL on all of them in a.
        _columnsactivity.put("id_activity", new y.w.r.c.a("id_activity", "INTEGER", true, 1));
        _columnsactivity.put("days_of_week", new y.w.r.c.a("days_of_week", "TEXT", true, 0));
        _columnsactivity.put("label", new y.w.r.c.a("label", "TEXT", true, 0));
        _columnsactivity.put("room", new y.w.r.c.a("room", "TEXT", true, 0));
        _columnsactivity.put("color_index", new y.w.r.c.a("color_index", "INTEGER", true, 0));
        _columnsactivity.put("start_hour", new y.w.r.c.a("start_hour", "INTEGER", true, 0));
        _columnsactivity.put("start_minute", new y.w.r.c.a("start_minute", "INTEGER", true, 0));
        _columnsactivity.put("duration_in_minutes", new y.w.r.c.a("duration_in_minutes", "INTEGER", true, 0));
        _columnsactivity.put("last_alarm_timestamp", new y.w.r.c.a("last_alarm_timestamp", "INTEGER", true, 0));
        _columnsactivity.put("reminder_active", new y.w.r.c.a("reminder_active", "INTEGER", true, 0));
        _columnsactivity.put("reminder_timer_in_minutes", new y.w.r.c.a("reminder_timer_in_minutes", "INTEGER", true, 0));
        _columnsactivity.put("reminder_is_alarm", new y.w.r.c.a("reminder_is_alarm", "INTEGER", true, 0));
        _columnsactivity.put("notification_ringtone_id", new y.w.r.c.a("notification_ringtone_id", "INTEGER", true, 0));
        _columnsactivity.put("alarm_ringtone_id", new y.w.r.c.a("alarm_ringtone_id", "INTEGER", true, 0));
        _columnsactivity.put("do_not_disturb", new y.w.r.c.a("do_not_disturb", "INTEGER", true, 0));
        _columnsactivity.put("is_deleting", new y.w.r.c.a("is_deleting", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeysactivity = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indicesactivity = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infoactivity = new y.w.r.c("activity", _columnsactivity, _foreignKeysactivity, _indicesactivity);
        final y.w.r.c _existingactivity = y.w.r.c.a(_db, "activity");
        if (! _infoactivity.equals(_existingactivity)) {
          throw new IllegalStateException("Migration didn't properly handle activity(com.melrotor.timetable.data.Activity).\n"
                  + " Expected:\n" + _infoactivity + "\n"
                  + " Found:\n" + _existingactivity);
        }
        final HashMap<String, y.w.r.c.a> _columnscycle = new HashMap<String, y.w.r.c.a>(4);
        _columnscycle.put("id_cycle", new y.w.r.c.a("id_cycle", "INTEGER", true, 1));
        _columnscycle.put("start_date_timestamp", new y.w.r.c.a("start_date_timestamp", "INTEGER", true, 0));
        _columnscycle.put("days_of_week", new y.w.r.c.a("days_of_week", "TEXT", true, 0));
        _columnscycle.put("is_deleting", new y.w.r.c.a("is_deleting", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeyscycle = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indicescycle = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infocycle = new y.w.r.c("cycle", _columnscycle, _foreignKeyscycle, _indicescycle);
        final y.w.r.c _existingcycle = y.w.r.c.a(_db, "cycle");
        if (! _infocycle.equals(_existingcycle)) {
          throw new IllegalStateException("Migration didn't properly handle cycle(com.melrotor.timetable.cycle.Cycle).\n"
                  + " Expected:\n" + _infocycle + "\n"
                  + " Found:\n" + _existingcycle);
        }
        final HashMap<String, y.w.r.c.a> _columnscycle_activity = new HashMap<String, y.w.r.c.a>(17);
        _columnscycle_activity.put("id_cycle_activity", new y.w.r.c.a("id_cycle_activity", "INTEGER", true, 1));
        _columnscycle_activity.put("id_cycle", new y.w.r.c.a("id_cycle", "INTEGER", true, 0));
        _columnscycle_activity.put("index_in_cycle", new y.w.r.c.a("index_in_cycle", "INTEGER", true, 0));
        _columnscycle_activity.put("is_break", new y.w.r.c.a("is_break", "INTEGER", true, 0));
        _columnscycle_activity.put("label", new y.w.r.c.a("label", "TEXT", true, 0));
        _columnscycle_activity.put("color_index", new y.w.r.c.a("color_index", "INTEGER", true, 0));
        _columnscycle_activity.put("room", new y.w.r.c.a("room", "TEXT", true, 0));
        _columnscycle_activity.put("start_hour", new y.w.r.c.a("start_hour", "INTEGER", true, 0));
        _columnscycle_activity.put("start_minute", new y.w.r.c.a("start_minute", "INTEGER", true, 0));
        _columnscycle_activity.put("duration_in_minutes", new y.w.r.c.a("duration_in_minutes", "INTEGER", true, 0));
        _columnscycle_activity.put("last_alarm_timestamp", new y.w.r.c.a("last_alarm_timestamp", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_active", new y.w.r.c.a("reminder_active", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_timer_in_minutes", new y.w.r.c.a("reminder_timer_in_minutes", "INTEGER", true, 0));
        _columnscycle_activity.put("reminder_is_alarm", new y.w.r.c.a("reminder_is_alarm", "INTEGER", true, 0));
        _columnscycle_activity.put("notification_ringtone_id", new y.w.r.c.a("notification_ringtone_id", "INTEGER", true, 0));
        _columnscycle_activity.put("alarm_ringtone_id", new y.w.r.c.a("alarm_ringtone_id", "INTEGER", true, 0));
        _columnscycle_activity.put("do_not_disturb", new y.w.r.c.a("do_not_disturb", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeyscycle_activity = new HashSet<y.w.r.c.b>(1);
        // The arguments follow the FOREIGN KEY clause in a: referenced table, ON DELETE action, ON
        // UPDATE action, local columns, referenced columns. The actions appear in the reverse of
        // their order in the SQL text.
        _foreignKeyscycle_activity.add(new y.w.r.c.b("cycle", "CASCADE", "NO ACTION", Arrays.asList("id_cycle"), Arrays.asList("id_cycle")));
        final HashSet<y.w.r.c.d_2> _indicescycle_activity = new HashSet<y.w.r.c.d_2>(2);
        // false matches the plain CREATE INDEX in a; none of the indexes is UNIQUE.
        // id_cycle_activity has its own index although it is the primary key. The expected index
        // set must match a exactly.
        _indicescycle_activity.add(new y.w.r.c.d_2("index_cycle_activity_id_cycle_activity", false, Arrays.asList("id_cycle_activity")));
        _indicescycle_activity.add(new y.w.r.c.d_2("index_cycle_activity_id_cycle", false, Arrays.asList("id_cycle")));
        final y.w.r.c _infocycle_activity = new y.w.r.c("cycle_activity", _columnscycle_activity, _foreignKeyscycle_activity, _indicescycle_activity);
        final y.w.r.c _existingcycle_activity = y.w.r.c.a(_db, "cycle_activity");
        if (! _infocycle_activity.equals(_existingcycle_activity)) {
          throw new IllegalStateException("Migration didn't properly handle cycle_activity(com.melrotor.timetable.cycle.CycleActivity).\n"
                  + " Expected:\n" + _infocycle_activity + "\n"
                  + " Found:\n" + _existingcycle_activity);
        }
        // Tag is the only table whose name starts with a capital. The same case is used in a, b,
        // here, in the foreign keys of both tag joins, and in e, and it has to stay identical
        // across all of them.
        final HashMap<String, y.w.r.c.a> _columnsTag = new HashMap<String, y.w.r.c.a>(2);
        _columnsTag.put("id_tag", new y.w.r.c.a("id_tag", "INTEGER", true, 1));
        _columnsTag.put("label", new y.w.r.c.a("label", "TEXT", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeysTag = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indicesTag = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infoTag = new y.w.r.c("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final y.w.r.c _existingTag = y.w.r.c.a(_db, "Tag");
        if (! _infoTag.equals(_existingTag)) {
          throw new IllegalStateException("Migration didn't properly handle Tag(com.melrotor.timetable.data.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, y.w.r.c.a> _columnsactivity_tag_join = new HashMap<String, y.w.r.c.a>(2);
        _columnsactivity_tag_join.put("id_activity", new y.w.r.c.a("id_activity", "INTEGER", true, 1));
        _columnsactivity_tag_join.put("id_tag", new y.w.r.c.a("id_tag", "INTEGER", true, 2));
        final HashSet<y.w.r.c.b> _foreignKeysactivity_tag_join = new HashSet<y.w.r.c.b>(2);
        _foreignKeysactivity_tag_join.add(new y.w.r.c.b("activity", "CASCADE", "NO ACTION", Arrays.asList("id_activity"), Arrays.asList("id_activity")));
        _foreignKeysactivity_tag_join.add(new y.w.r.c.b("Tag", "CASCADE", "NO ACTION", Arrays.asList("id_tag"), Arrays.asList("id_tag")));
        // Only id_tag is indexed here. id_activity leads the composite primary key, and the check
        // expects exactly this one index, so adding one in a alone would fail h.
        final HashSet<y.w.r.c.d_2> _indicesactivity_tag_join = new HashSet<y.w.r.c.d_2>(1);
        _indicesactivity_tag_join.add(new y.w.r.c.d_2("index_activity_tag_join_id_tag", false, Arrays.asList("id_tag")));
        final y.w.r.c _infoactivity_tag_join = new y.w.r.c("activity_tag_join", _columnsactivity_tag_join, _foreignKeysactivity_tag_join, _indicesactivity_tag_join);
        final y.w.r.c _existingactivity_tag_join = y.w.r.c.a(_db, "activity_tag_join");
        if (! _infoactivity_tag_join.equals(_existingactivity_tag_join)) {
          throw new IllegalStateException("Migration didn't properly handle activity_tag_join(com.melrotor.timetable.data.ActivityTagJoin).\n"
                  + " Expected:\n" + _infoactivity_tag_join + "\n"
                  + " Found:\n" + _existingactivity_tag_join);
        }
        final HashMap<String, y.w.r.c.a> _columnscycle_activity_tag_join = new HashMap<String, y.w.r.c.a>(2);
        _columnscycle_activity_tag_join.put("id_cycle_activity", new y.w.r.c.a("id_cycle_activity", "INTEGER", true, 1));
        _columnscycle_activity_tag_join.put("id_tag", new y.w.r.c.a("id_tag", "INTEGER", true, 2));
        final HashSet<y.w.r.c.b> _foreignKeyscycle_activity_tag_join = new HashSet<y.w.r.c.b>(2);
        _foreignKeyscycle_activity_tag_join.add(new y.w.r.c.b("cycle_activity", "CASCADE", "NO ACTION", Arrays.asList("id_cycle_activity"), Arrays.asList("id_cycle_activity")));
        _foreignKeyscycle_activity_tag_join.add(new y.w.r.c.b("Tag", "CASCADE", "NO ACTION", Arrays.asList("id_tag"), Arrays.asList("id_tag")));
        final HashSet<y.w.r.c.d_2> _indicescycle_activity_tag_join = new HashSet<y.w.r.c.d_2>(2);
        _indicescycle_activity_tag_join.add(new y.w.r.c.d_2("index_cycle_activity_tag_join_id_tag", false, Arrays.asList("id_tag")));
        _indicescycle_activity_tag_join.add(new y.w.r.c.d_2("index_cycle_activity_tag_join_id_cycle_activity", false, Arrays.asList("id_cycle_activity")));
        final y.w.r.c _infocycle_activity_tag_join = new y.w.r.c("cycle_activity_tag_join", _columnscycle_activity_tag_join, _foreignKeyscycle_activity_tag_join, _indicescycle_activity_tag_join);
        final y.w.r.c _existingcycle_activity_tag_join = y.w.r.c.a(_db, "cycle_activity_tag_join");
        if (! _infocycle_activity_tag_join.equals(_existingcycle_activity_tag_join)) {
          throw new IllegalStateException("Migration didn't properly handle cycle_activity_tag_join(com.melrotor.timetable.cycle.CycleActivityJoinTag).\n"
                  + " Expected:\n" + _infocycle_activity_tag_join + "\n"
                  + " Found:\n" + _existingcycle_activity_tag_join);
        }
        final HashMap<String, y.w.r.c.a> _columnshomework = new HashMap<String, y.w.r.c.a>(6);
        _columnshomework.put("id_homework", new y.w.r.c.a("id_homework", "INTEGER", true, 1));
        _columnshomework.put("subject", new y.w.r.c.a("subject", "TEXT", true, 0));
        _columnshomework.put("due_date", new y.w.r.c.a("due_date", "INTEGER", true, 0));
        _columnshomework.put("description", new y.w.r.c.a("description", "TEXT", true, 0));
        _columnshomework.put("color", new y.w.r.c.a("color", "INTEGER", true, 0));
        _columnshomework.put("is_deleting", new y.w.r.c.a("is_deleting", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeyshomework = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indiceshomework = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infohomework = new y.w.r.c("homework", _columnshomework, _foreignKeyshomework, _indiceshomework);
        final y.w.r.c _existinghomework = y.w.r.c.a(_db, "homework");
        if (! _infohomework.equals(_existinghomework)) {
          throw new IllegalStateException("Migration didn't properly handle homework(com.melrotor.timetable.homework.Homework).\n"
                  + " Expected:\n" + _infohomework + "\n"
                  + " Found:\n" + _existinghomework);
        }
        final HashMap<String, y.w.r.c.a> _columnsweek = new HashMap<String, y.w.r.c.a>(4);
        _columnsweek.put("id_week", new y.w.r.c.a("id_week", "INTEGER", true, 1));
        _columnsweek.put("label", new y.w.r.c.a("label", "TEXT", true, 0));
        // order is an SQL keyword, which is why a wraps it in backticks. The plain name is used
        // here.
        _columnsweek.put("order", new y.w.r.c.a("order", "INTEGER", true, 0));
        _columnsweek.put("color_index", new y.w.r.c.a("color_index", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeysweek = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indicesweek = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infoweek = new y.w.r.c("week", _columnsweek, _foreignKeysweek, _indicesweek);
        final y.w.r.c _existingweek = y.w.r.c.a(_db, "week");
        if (! _infoweek.equals(_existingweek)) {
          throw new IllegalStateException("Migration didn't properly handle week(com.melrotor.timetable.week.Week).\n"
                  + " Expected:\n" + _infoweek + "\n"
                  + " Found:\n" + _existingweek);
        }
        final HashMap<String, y.w.r.c.a> _columnsweek_activity_join = new HashMap<String, y.w.r.c.a>(2);
        _columnsweek_activity_join.put("id_week", new y.w.r.c.a("id_week", "INTEGER", true, 1));
        _columnsweek_activity_join.put("id_activity", new y.w.r.c.a("id_activity", "INTEGER", true, 2));
        final HashSet<y.w.r.c.b> _foreignKeysweek_activity_join = new HashSet<y.w.r.c.b>(2);
        _foreignKeysweek_activity_join.add(new y.w.r.c.b("activity", "CASCADE", "NO ACTION", Arrays.asList("id_activity"), Arrays.asList("id_activity")));
        _foreignKeysweek_activity_join.add(new y.w.r.c.b("week", "CASCADE", "NO ACTION", Arrays.asList("id_week"), Arrays.asList("id_week")));
        final HashSet<y.w.r.c.d_2> _indicesweek_activity_join = new HashSet<y.w.r.c.d_2>(2);
        _indicesweek_activity_join.add(new y.w.r.c.d_2("index_week_activity_join_id_week", false, Arrays.asList("id_week")));
        _indicesweek_activity_join.add(new y.w.r.c.d_2("index_week_activity_join_id_activity", false, Arrays.asList("id_activity")));
        final y.w.r.c _infoweek_activity_join = new y.w.r.c("week_activity_join", _columnsweek_activity_join, _foreignKeysweek_activity_join, _indicesweek_activity_join);
        final y.w.r.c _existingweek_activity_join = y.w.r.c.a(_db, "week_activity_join");
        if (! _infoweek_activity_join.equals(_existingweek_activity_join)) {
          throw new IllegalStateException("Migration didn't properly handle week_activity_join(com.melrotor.timetable.week.WeekActivityJoin).\n"
                  + " Expected:\n" + _infoweek_activity_join + "\n"
                  + " Found:\n" + _existingweek_activity_join);
        }
        final HashMap<String, y.w.r.c.a> _columnsweek_cycle_join = new HashMap<String, y.w.r.c.a>(2);
        _columnsweek_cycle_join.put("id_week", new y.w.r.c.a("id_week", "INTEGER", true, 1));
        _columnsweek_cycle_join.put("id_cycle", new y.w.r.c.a("id_cycle", "INTEGER", true, 2));
        final HashSet<y.w.r.c.b> _foreignKeysweek_cycle_join = new HashSet<y.w.r.c.b>(2);
        _foreignKeysweek_cycle_join.add(new y.w.r.c.b("cycle", "CASCADE", "NO ACTION", Arrays.asList("id_cycle"), Arrays.asList("id_cycle")));
        _foreignKeysweek_cycle_join.add(new y.w.r.c.b("week", "CASCADE", "NO ACTION", Arrays.asList("id_week"), Arrays.asList("id_week")));
        final HashSet<y.w.r.c.d_2> _indicesweek_cycle_join = new HashSet<y.w.r.c.d_2>(2);
        _indicesweek_cycle_join.add(new y.w.r.c.d_2("index_week_cycle_join_id_week", false, Arrays.asList("id_week")));
        _indicesweek_cycle_join.add(new y.w.r.c.d_2("index_week_cycle_join_id_cycle", false, Arrays.asList("id_cycle")));
        final y.w.r.c _infoweek_cycle_join = new y.w.r.c("week_cycle_join", _columnsweek_cycle_join, _foreignKeysweek_cycle_join, _indicesweek_cycle_join);
        final y.w.r.c _existingweek_cycle_join = y.w.r.c.a(_db, "week_cycle_join");
        if (! _infoweek_cycle_join.equals(_existingweek_cycle_join)) {
          throw new IllegalStateException("Migration didn't properly handle week_cycle_join(com.melrotor.timetable.week.WeekCycleJoin).\n"
                  + " Expected:\n" + _infoweek_cycle_join + "\n"
                  + " Found:\n" + _existingweek_cycle_join);
        }
        final HashMap<String, y.w.r.c.a> _columnsdatabase_update = new HashMap<String, y.w.r.c.a>(2);
        // Unlike the other single keys, this id has no AUTOINCREMENT in a, but it still takes key
        // position 1.
        _columnsdatabase_update.put("id", new y.w.r.c.a("id", "INTEGER", true, 1));
        _columnsdatabase_update.put("last_update_timestamp", new y.w.r.c.a("last_update_timestamp", "INTEGER", true, 0));
        final HashSet<y.w.r.c.b> _foreignKeysdatabase_update = new HashSet<y.w.r.c.b>(0);
        final HashSet<y.w.r.c.d_2> _indicesdatabase_update = new HashSet<y.w.r.c.d_2>(0);
        final y.w.r.c _infodatabase_update = new y.w.r.c("database_update", _columnsdatabase_update, _foreignKeysdatabase_update, _indicesdatabase_update);
        final y.w.r.c _existingdatabase_update = y.w.r.c.a(_db, "database_update");
        if (! _infodatabase_update.equals(_existingdatabase_update)) {
          throw new IllegalStateException("Migration didn't properly handle database_update(com.melrotor.timetable.database_update.DatabaseUpdate).\n"
                  + " Expected:\n" + _infodatabase_update + "\n"
                  + " Found:\n" + _existingdatabase_update);
        }
      }
    }, "c2c651af544b6a1d572b5e1d0d5a82c6", "7fd6e31a41cf0477b9487811fd235929");
    // A null context throws IllegalArgumentException before any database is opened. The helper
    // built above is simply dropped in that case.
    final Context _context = config.b;
    final String _name = config.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final y.y.a.c.b _sqliteConfig = new y.y.a.c.b(_context, _name, _openHelper, false);
    return config.a.a(_sqliteConfig);
  }

  @Override
  public y.w.f e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>();
    final Map<String, Set<String>> _viewTables = Collections.emptyMap();
    // Lists every table that a creates except room_master_table, in the same order, so a new table
    // has to be added here too. There are no shadow tables and no views, so both maps are empty.
    return new y.w.f(this, _shadowTablesMap, _viewTables, new String[]{"activity","cycle","cycle_activity","Tag","activity_tag_join","cycle_activity_tag_join","homework","week","week_activity_join","week_cycle_join","database_update"});
  }

  /**
   * The first check runs without the lock. The second check, under the lock, makes concurrent
   * first callers share one instance. Every getter locks on this, so first calls to different
   * getters wait on each other. The getters below work the same way.
   */
  @Override
  public ActivityMarker activityMarker() {
    if (activityMarker != null) {
      return activityMarker;
    } else {
      synchronized(this) {
        if(activityMarker == null) {
          activityMarker = new ActivityRoomDao_Impl(this);
        }
        return activityMarker;
      }
    }
  }

  @Override
  public ActivityTagDao activityTagDao() {
    if (activityTagDao != null) {
      return activityTagDao;
    } else {
      synchronized(this) {
        if(activityTagDao == null) {
          activityTagDao = new ActivityTagJoinRoomDao_Impl(this);
        }
        return activityTagDao;
      }
    }
  }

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

  @Override
  public DatabaseUpdateMarker databaseUpdateMarker() {
    if (databaseUpdateMarker != null) {
      return databaseUpdateMarker;
    } else {
      synchronized(this) {
        if(databaseUpdateMarker == null) {
          databaseUpdateMarker = new UpdateTimestampDao(this);
        }
        return databaseUpdateMarker;
      }
    }
  }

  @Override
  public HomeworkDao homeworkDao() {
    if (homeworkDao != null) {
      return homeworkDao;
    } else {
      synchronized(this) {
        if(homeworkDao == null) {
          homeworkDao = new HomeworkDao_Impl(this);
        }
        return homeworkDao;
      }
    }
  }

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

  @Override
  public WeekActivityDao weekActivityDao() {
    if (weekActivityDao != null) {
      return weekActivityDao;
    } else {
      synchronized(this) {
        if(weekActivityDao == null) {
          weekActivityDao = new ActivityDao_Impl(this);
        }
        return weekActivityDao;
      }
    }
  }

  @Override
  public app.timetable.data.join.CycleDao joinCycleDao() {
    if (joinCycleDao != null) {
      return joinCycleDao;
    } else {
      synchronized(this) {
        if(joinCycleDao == null) {
          // Fully qualified for the same reason: the imported CycleDaoImpl belongs to
          // app.timetable.data.cycle.
          joinCycleDao = new app.timetable.data.join.CycleDaoImpl(this);
        }
        return joinCycleDao;
      }
    }
  }

  @Override
  public WeekDao weekDao() {
    if (weekDao != null) {
      return weekDao;
    } else {
      synchronized(this) {
        if(weekDao == null) {
          weekDao = new WeekDao_Impl(this);
        }
        return weekDao;
      }
    }
  }
}
