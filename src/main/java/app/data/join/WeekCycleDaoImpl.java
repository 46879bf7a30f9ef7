/*
 * Implements WeekCycleDao on a RoomDatabase with one insertion adapter and one reusable clear
 * statement, each write in its own transaction. getCyclesByWeek joins cycle to week_cycle_join and
 * builds Cycle objects, turning the stored start timestamp into a date through a DateConverter.
 * getCyclesOf returns the raw link rows of one cycle. Cursors and queries are released in finally
 * blocks.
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

import app.cycle.Cycle;
import app.util.DateConverter;

/**
 * Maps WeekCycleJoin to week_cycle_join and reads the cycles of a week.
 */
public final class WeekCycleDaoImpl implements WeekCycleDao {
  public final RoomDatabase __db;

  /**
   * One converter per DAO instance, used only to map start_date_timestamp when cycles are read.
   */
  private final DateConverter __dateConverter = new DateConverter();

  private final EntityInsertionAdapter<WeekCycleJoin> __insertionAdapterOfWeekCycleJoin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WeekCycleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeekCycleJoin = new EntityInsertionAdapter<WeekCycleJoin>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a link that breaks a uniqueness or key constraint instead of aborting
        // the rest of the list.
        return "INSERT OR IGNORE INTO `week_cycle_join`(`id_week`,`id_cycle`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekCycleJoin value) {
        stmt.bindLong(1, value.getIdWeek());
        stmt.bindLong(2, value.getIdCycle());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from week_cycle_join";
      }
    };
  }

  @Override
  public void insert(final List<WeekCycleJoin> joins) {
    // All links of one call commit together, or none do if an exception is thrown.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeekCycleJoin.insert(joins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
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

  @Override
  public List<Cycle> getCyclesByWeek(final long weekId) {
    // Cycles flagged is_deleting are excluded, and cycles with no link to the week never appear.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select cycle.* from cycle inner join week_cycle_join on cycle.id_cycle = week_cycle_join.id_cycle where week_cycle_join.id_week = ? and cycle.is_deleting == 0", 1);
    _statement.bindLong(1, weekId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column indexes are looked up once, before the loop, and the lookup throws if a column is
      // missing.
      final int _cursorIndexOfCycleId = _cursor.getColumnIndexOrThrow("id_cycle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("start_date_timestamp");
      final int _cursorIndexOfStrDaysOfWeek = _cursor.getColumnIndexOrThrow("days_of_week");
      final int _cursorIndexOfIsDeleting = _cursor.getColumnIndexOrThrow("is_deleting");
      final List<Cycle> _result = new ArrayList<Cycle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // isNull is checked first so that a NULL timestamp reaches longToDate as null rather than
        // as whatever getLong returns for NULL.
        final Long _tmp = _cursor.isNull(_cursorIndexOfStartDate) ? null : _cursor.getLong(_cursorIndexOfStartDate);
        _result.add(new Cycle(_cursor.getLong(_cursorIndexOfCycleId), __dateConverter.longToDate(_tmp), _cursor.getString(_cursorIndexOfStrDaysOfWeek), _cursor.getInt(_cursorIndexOfIsDeleting) != 0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WeekCycleJoin> getCyclesOf(final long cycleId) {
    // Returns every link of the cycle, one row per linked week, with no is_deleting filter because
    // the cycle table is not joined.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from week_cycle_join where id_cycle = ?", 1);
    _statement.bindLong(1, cycleId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<WeekCycleJoin> _result = new ArrayList<WeekCycleJoin>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new WeekCycleJoin(_cursor.getLong(_cursor.getColumnIndexOrThrow("id_week")), _cursor.getLong(_cursor.getColumnIndexOrThrow("id_cycle"))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
