/*
 * Maps CycleElement objects to rows of the cycle_activity table and back, all through one
 * RoomDatabase. The constructor builds reusable writers: an insertion adapter and an update
 * adapter that bind the same seventeen fields in the same column order, plus shared statements for
 * fixed delete and update SQL. Each write method opens a transaction, runs one adapter or
 * statement, marks it successful, and ends the transaction in finally, so a thrown error leaves
 * the write uncommitted. The two readers run a select, walk the cursor and rebuild each
 * CycleElement from its columns, with booleans stored as 1 and 0.
 */
package app.cycle;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CycleActivityDaoImpl implements CycleActivityDao {
  /**
   * Database that every adapter and shared statement below is bound to; each method opens its
   * transactions and queries on it.
   */
  public final RoomDatabase __db;

  /**
   * Writes CycleElement rows; both insert methods go through it, so the single and list forms
   * share the same SQL and binding.
   */
  public final EntityInsertionAdapter __insertionAdapterOfCycleElement;

  /**
   * Rewrites every column of an existing row matched by its id; updateLastAlarmTimestamp is the
   * method that uses it.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfCycleElement;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByCycle;

  /**
   * Compiled SQL that changes only last_alarm_timestamp; updateAlarm acquires it before each use
   * and releases it afterwards.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateAlarm;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CycleActivityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCycleElement = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an element whose cycleActivityId is 0
        // is inserted without an explicit key, while any other id is written as given. OR ABORT
        // makes a constraint violation throw and undo this statement.
        return "INSERT OR ABORT INTO `cycle_activity`(`id_cycle_activity`,`id_cycle`,`index_in_cycle`,`is_break`,`label`,`color_index`,`room`,`start_hour`,`start_minute`,`duration_in_minutes`,`last_alarm_timestamp`,`reminder_active`,`reminder_timer_in_minutes`,`reminder_is_alarm`,`notification_ringtone_id`,`alarm_ringtone_id`,`do_not_disturb`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        // Placeholders are numbered from 1 and must follow the column list in createQuery exactly;
        // a new column has to be added at the same position in the SQL, in this binder and in the
        // update binder.
        final CycleElement value = (CycleElement) object;
        stmt.bindLong(1, value.cycleActivityId);
        stmt.bindLong(2, value.cycleId);
        stmt.bindLong(3, value.indexInCycle);
        // Booleans are stored as integers: true becomes 1 and false 0. The readers turn any
        // nonzero value back into true.
        final int _tmp = value.isBreak ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // label and room are the only object fields here; a null is bound as SQL NULL instead of
        // being passed to bindString.
        if (value.label == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.label);
        }
        stmt.bindLong(6, value.colorIndex);
        if (value.room == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.room);
        }
        stmt.bindLong(8, value.startHour);
        stmt.bindLong(9, value.startMinute);
        stmt.bindLong(10, value.durationInMinutes);
        stmt.bindLong(11, value.lastAlarmTimestamp);
        final int _tmp_1 = value.reminderActive ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.reminderTimerInMinutes);
        final int _tmp_2 = value.reminderIsAlarm ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        stmt.bindLong(15, value.notificationRingtoneId);
        stmt.bindLong(16, value.alarmRingtoneId);
        final int _tmp_3 = value.doNotDisturb ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
      }
    };
    new AtomicBoolean(false);
    this.__updateAdapterOfCycleElement = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // Every column, the id included, is overwritten. Placeholder 18 in the WHERE clause picks
        // the row, so for cycleActivityId 5 the statement sets id_cycle_activity to 5 where it
        // already is 5 and the key stays the same.
        return "UPDATE OR ABORT `cycle_activity` SET `id_cycle_activity` = ?,`id_cycle` = ?,`index_in_cycle` = ?,`is_break` = ?,`label` = ?,`color_index` = ?,`room` = ?,`start_hour` = ?,`start_minute` = ?,`duration_in_minutes` = ?,`last_alarm_timestamp` = ?,`reminder_active` = ?,`reminder_timer_in_minutes` = ?,`reminder_is_alarm` = ?,`notification_ringtone_id` = ?,`alarm_ringtone_id` = ?,`do_not_disturb` = ? WHERE `id_cycle_activity` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        final CycleElement value = (CycleElement) object;
        // Positions 1 to 17 repeat the insert binding; only position 18 is new.
        stmt.bindLong(1, value.cycleActivityId);
        stmt.bindLong(2, value.cycleId);
        stmt.bindLong(3, value.indexInCycle);
        final int _tmp = value.isBreak ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.label == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.label);
        }
        stmt.bindLong(6, value.colorIndex);
        if (value.room == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.room);
        }
        stmt.bindLong(8, value.startHour);
        stmt.bindLong(9, value.startMinute);
        stmt.bindLong(10, value.durationInMinutes);
        stmt.bindLong(11, value.lastAlarmTimestamp);
        final int _tmp_1 = value.reminderActive ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.reminderTimerInMinutes);
        final int _tmp_2 = value.reminderIsAlarm ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        stmt.bindLong(15, value.notificationRingtoneId);
        stmt.bindLong(16, value.alarmRingtoneId);
        final int _tmp_3 = value.doNotDisturb ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        // Binds the id a second time for the WHERE clause; an element whose id is not in the table
        // matches no row and handle reports 0.
        stmt.bindLong(18, value.cycleActivityId);
      }
    };
    this.__preparedStmtOfDeleteByCycle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cycle_activity where id_cycle = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAlarm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // First placeholder is the new timestamp and the second the row id; updateAlarm binds them
        // in that order.
        final String _query = "update cycle_activity set last_alarm_timestamp = ? where id_cycle_activity = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of cycle_activity is removed.
        final String _query = "delete from cycle_activity";
        return _query;
      }
    };
  }

  /**
   * Inserts one element inside its own transaction and returns the SQLite row id of the new row.
   */
  @Override
  public long insert(final CycleElement activity) {
    __db.beginTransaction();
    try {
      // If insertAndReturnId(activity) throws, setTransactionSuccessful() is skipped, while
      // endTransaction() in the finally block still runs.
      final long _result = __insertionAdapterOfCycleElement.insertAndReturnId(activity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CycleElement> getAll() {
    // No ORDER BY, so the list comes back in whatever order SQLite returns; getForCycleId is the
    // reader that sorts.
    final String _sql = "select * from cycle_activity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any of these columns.
      final int _cursorIndexOfCycleActivityId = _cursor.getColumnIndexOrThrow("id_cycle_activity");
      final int _cursorIndexOfCycleId = _cursor.getColumnIndexOrThrow("id_cycle");
      final int _cursorIndexOfIndexInCycle = _cursor.getColumnIndexOrThrow("index_in_cycle");
      final int _cursorIndexOfIsBreak = _cursor.getColumnIndexOrThrow("is_break");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfColorIndex = _cursor.getColumnIndexOrThrow("color_index");
      final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("room");
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfStartMinute = _cursor.getColumnIndexOrThrow("start_minute");
      final int _cursorIndexOfDurationInMinutes = _cursor.getColumnIndexOrThrow("duration_in_minutes");
      final int _cursorIndexOfLastAlarmTimestamp = _cursor.getColumnIndexOrThrow("last_alarm_timestamp");
      final int _cursorIndexOfReminderActive = _cursor.getColumnIndexOrThrow("reminder_active");
      final int _cursorIndexOfReminderTimerInMinutes = _cursor.getColumnIndexOrThrow("reminder_timer_in_minutes");
      final int _cursorIndexOfReminderIsAlarm = _cursor.getColumnIndexOrThrow("reminder_is_alarm");
      final int _cursorIndexOfNotificationRingtoneId = _cursor.getColumnIndexOrThrow("notification_ringtone_id");
      final int _cursorIndexOfAlarmRingtoneId = _cursor.getColumnIndexOrThrow("alarm_ringtone_id");
      final int _cursorIndexOfDoNotDisturb = _cursor.getColumnIndexOrThrow("do_not_disturb");
      // getCount sizes the list up front; an empty table gives an empty list rather than null.
      final List<CycleElement> _result = new ArrayList<CycleElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CycleElement _item;
        final long _tmpCycleActivityId;
        _tmpCycleActivityId = _cursor.getLong(_cursorIndexOfCycleActivityId);
        final long _tmpCycleId;
        _tmpCycleId = _cursor.getLong(_cursorIndexOfCycleId);
        final int _tmpIndexInCycle;
        _tmpIndexInCycle = _cursor.getInt(_cursorIndexOfIndexInCycle);
        final boolean _tmpIsBreak;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBreak);
        _tmpIsBreak = _tmp != 0;
        final String _tmpLabel;
        // getString yields null for a NULL label or room, matching how the binders store a null
        // field.
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        final String _tmpRoom;
        _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        final int _tmpDurationInMinutes;
        _tmpDurationInMinutes = _cursor.getInt(_cursorIndexOfDurationInMinutes);
        final long _tmpLastAlarmTimestamp;
        _tmpLastAlarmTimestamp = _cursor.getLong(_cursorIndexOfLastAlarmTimestamp);
        final boolean _tmpReminderActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReminderActive);
        _tmpReminderActive = _tmp_1 != 0;
        final int _tmpReminderTimerInMinutes;
        _tmpReminderTimerInMinutes = _cursor.getInt(_cursorIndexOfReminderTimerInMinutes);
        final boolean _tmpReminderIsAlarm;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReminderIsAlarm);
        _tmpReminderIsAlarm = _tmp_2 != 0;
        final int _tmpNotificationRingtoneId;
        _tmpNotificationRingtoneId = _cursor.getInt(_cursorIndexOfNotificationRingtoneId);
        final int _tmpAlarmRingtoneId;
        _tmpAlarmRingtoneId = _cursor.getInt(_cursorIndexOfAlarmRingtoneId);
        final boolean _tmpDoNotDisturb;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoNotDisturb);
        _tmpDoNotDisturb = _tmp_3 != 0;
        // Arguments follow the same column order the binders use, from id through do_not_disturb.
        _item = new CycleElement(_tmpCycleActivityId,_tmpCycleId,_tmpIndexInCycle,_tmpIsBreak,_tmpLabel,_tmpColorIndex,_tmpRoom,_tmpStartHour,_tmpStartMinute,_tmpDurationInMinutes,_tmpLastAlarmTimestamp,_tmpReminderActive,_tmpReminderTimerInMinutes,_tmpReminderIsAlarm,_tmpNotificationRingtoneId,_tmpAlarmRingtoneId,_tmpDoNotDisturb);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed before the pooled query is released, on the normal path and when an
      // exception escapes the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final List<CycleElement> activities) {
    // Whole list goes in one transaction: if any insert aborts, the rows already inserted from the
    // list are not committed either. An empty list commits without writing anything.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCycleElement.insert(activities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarm(final long cycleActivityId, final long lastAlarmTimestamp) {
    // acquire hands out the shared compiled statement; the release in finally returns it so the
    // next call can reuse it, whether or not the update threw.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlarm.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, lastAlarmTimestamp);
      _stmt.bindLong(2, cycleActivityId);
      // Changes no row, without error, when no element has this id; the affected-row count is not
      // returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAlarm.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Same acquire, transaction and release order as updateAlarm, with nothing to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Writes all seventeen columns of the given element, not only last_alarm_timestamp, and returns
   * the number of rows changed: 1 when its id exists, 0 when it does not.
   */
  @Override
  public int updateLastAlarmTimestamp(final CycleElement activity) {
    __db.beginTransaction();
    try {
      final int _total = __updateAdapterOfCycleElement.handle(activity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CycleElement> getForCycleId(final long cycleId) {
    // Filters by cycle and sorts by index_in_cycle, so elements come back in their position within
    // the cycle; elements with equal indexes have no defined order between them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from cycle_activity where id_cycle = ? order by index_in_cycle", 1);
    // The 1 passed to acquire is the argument count the pooled query must hold; the id is bound at
    // position 1.
    _statement.bindLong(1, cycleId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<CycleElement> _result = new ArrayList<CycleElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each argument reads its column by name for the current row; booleans use the same
        // nonzero-is-true rule as getAll, and a cycle with no elements gives an empty list.
        _result.add(new CycleElement(
            _cursor.getLong(_cursor.getColumnIndexOrThrow("id_cycle_activity")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("id_cycle")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("index_in_cycle")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("is_break")) != 0,
            _cursor.getString(_cursor.getColumnIndexOrThrow("label")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("color_index")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("room")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("start_hour")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("start_minute")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("duration_in_minutes")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("last_alarm_timestamp")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_active")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_timer_in_minutes")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("reminder_is_alarm")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("notification_ringtone_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("alarm_ringtone_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("do_not_disturb")) != 0));
      }
      return _result;
    } finally {
      // Cursor first, then the pooled query, as in getAll.
      _cursor.close();
      _statement.release();
    }
  }
}
