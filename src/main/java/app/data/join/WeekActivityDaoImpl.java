/*
 * Implements WeekActivityDao on a RoomDatabase. The constructor prepares an insertion adapter and
 * two reusable delete statements. Each write then runs in its own transaction, which commits only
 * if setTransactionSuccessful runs before endTransaction. Reads join against week_activity_join
 * and map the cursor: weeks go through WeekDaoImpl.readWeeks, and activities are mapped here
 * column by column. Every cursor and query object is released in a finally block, so a failure
 * does not leave them open.
 */
package app.data.join;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.Activity2;

/**
 * Maps WeekActivityJoin to week_activity_join and reads the weeks and activities it links.
 */
public final class WeekActivityDaoImpl implements WeekActivityDao {
  public final RoomDatabase __db;

  private final EntityInsertionAdapter<WeekActivityJoin> __insertionAdapterOfWeekActivityJoin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWeekActivityJoins;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WeekActivityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeekActivityJoin = new EntityInsertionAdapter<WeekActivityJoin>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that breaks a uniqueness or key constraint instead of
        // failing, so the rest of a bulk insert still goes in.
        return "INSERT OR IGNORE INTO `week_activity_join`(`id_week`,`id_activity`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekActivityJoin value) {
        // Binding order follows the column list: position 1 is id_week and position 2 is
        // id_activity.
        stmt.bindLong(1, value.getIdWeek());
        stmt.bindLong(2, value.getIdActivity());
      }
    };
    // Shared statements are compiled once and handed out by acquire; each use must release the
    // statement afterward.
    this.__preparedStmtOfDeleteWeekActivityJoins = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from week_activity_join where id_activity = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from week_activity_join";
      }
    };
  }

  @Override
  public void insert(final List<WeekActivityJoin> joins) {
    // One transaction covers the whole list, so an exception on any row rolls back every row of
    // the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeekActivityJoin.insert(joins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWeekActivityJoins(final long activityId) {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWeekActivityJoins.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, activityId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWeekActivityJoins.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // There is no WHERE clause: every link is removed, while the week and activity rows stay.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Week> getWeeks(final long activityId) {
    // Only weeks linked to the activity come back, sorted by their order column; order is
    // backticked because ORDER is an SQL keyword.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select week.* from week inner join week_activity_join on week.id_week = week_activity_join.id_week where week_activity_join.id_activity = ? order by `order`", 1);
    _statement.bindLong(1, activityId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // readWeeks walks the cursor to its end but leaves closing it to the finally block here.
      return WeekDaoImpl.readWeeks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Activity2> getActivitiesByWeek(final long weekId) {
    // Activities whose is_deleting flag is set are left out; with no ORDER BY, rows come back in
    // whatever order SQLite returns them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select activity.* from activity inner join week_activity_join on activity.id_activity = week_activity_join.id_activity where week_activity_join.id_week = ? and activity.is_deleting == 0", 1);
    _statement.bindLong(1, weekId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<Activity2> _result = new ArrayList<Activity2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Arguments must follow the order of the Activity2 constructor; an integer flag column
        // becomes true for any non-zero value, and a missing column makes getColumnIndexOrThrow
        // throw.
        _result.add(new Activity2(
            _cursor.getLong(_cursor.getColumnIndexOrThrow("id_activity")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("days_of_week")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("label")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("room")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("color_index")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("start_hour")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("start_minute")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("duration_in_minutes")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("last_alarm_timestamp")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_active")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_timer_in_minutes")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_is_alarm")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("notification_ringtone_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("alarm_ringtone_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("do_not_disturb")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("is_deleting")) != 0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
