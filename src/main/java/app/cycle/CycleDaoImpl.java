/*
 * Maps Cycle objects to the cycle table and back, storing startDate as a number through the
 * DateConverter held in a field. The constructor builds an insertion, a deletion and an update
 * adapter plus one shared delete-all statement; each write method runs one of them in a
 * transaction that ends in finally, and getAll rebuilds every Cycle from a cursor. Delete and
 * update match rows by id_cycle alone, so only the id of the passed Cycle decides which row is
 * hit.
 */
package app.cycle;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateConverter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CycleDaoImpl implements CycleDao {
  public final RoomDatabase __db;

  /**
   * One converter instance serves both binders and getAll, so a Date is turned into a Long and
   * back by the same code.
   */
  public final DateConverter __dateConverter = new DateConverter();

  public final EntityInsertionAdapter __insertionAdapterOfCycle;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfCycle;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfCycle;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CycleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCycle = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif; any other id is written as given. OR ABORT
        // throws on a constraint violation.
        return "INSERT OR ABORT INTO `cycle`(`id_cycle`,`start_date_timestamp`,`days_of_week`,`is_deleting`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.bindLong(1, value.cycleId);
        // dateToLong may return null, which is bound as SQL NULL instead of being unboxed for
        // bindLong, where a null Long would throw.
        final Long _tmp = __dateConverter.dateToLong(value.startDate);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.strDaysOfWeek == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.strDaysOfWeek);
        }
        // true is stored as 1, false as 0.
        final int _tmp_1 = value.isDeleting ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__deletionAdapterOfCycle = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound; a Cycle whose id is not in the table deletes nothing.
        return "DELETE FROM `cycle` WHERE `id_cycle` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.bindLong(1, value.cycleId);
      }
    };
    this.__updateAdapterOfCycle = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // id_cycle is bound twice, at 1 for SET and at 5 for WHERE, so the key is kept: a Cycle
        // with id 3 rewrites the start date, days and flag of the row whose id_cycle is 3.
        return "UPDATE OR ABORT `cycle` SET `id_cycle` = ?,`start_date_timestamp` = ?,`days_of_week` = ?,`is_deleting` = ? WHERE `id_cycle` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.bindLong(1, value.cycleId);
        final Long _tmp = __dateConverter.dateToLong(value.startDate);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.strDaysOfWeek == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.strDaysOfWeek);
        }
        final int _tmp_1 = value.isDeleting ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.cycleId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cycle";
        return _query;
      }
    };
  }

  /**
   * Row count from handle is dropped; the call succeeds whether or not a row matched.
   */
  @Override
  public void delete(final Cycle cycle) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCycle.handle(cycle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Cycle> getAll() {
    // No ORDER BY, so cycles come back in whatever order SQLite returns; an empty table gives an
    // empty list.
    final String _sql = "select * from cycle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfCycleId = _cursor.getColumnIndexOrThrow("id_cycle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("start_date_timestamp");
      final int _cursorIndexOfStrDaysOfWeek = _cursor.getColumnIndexOrThrow("days_of_week");
      final int _cursorIndexOfIsDeleting = _cursor.getColumnIndexOrThrow("is_deleting");
      final List<Cycle> _result = new ArrayList<Cycle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Cycle _item;
        final long _tmpCycleId;
        _tmpCycleId = _cursor.getLong(_cursorIndexOfCycleId);
        final Date _tmpStartDate;
        final Long _tmp;
        // getLong cannot return null, so a NULL start date is detected with isNull first and
        // passed to longToDate as null.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = __dateConverter.longToDate(_tmp);
        final String _tmpStrDaysOfWeek;
        _tmpStrDaysOfWeek = _cursor.getString(_cursorIndexOfStrDaysOfWeek);
        final boolean _tmpIsDeleting;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleting);
        // Any nonzero is_deleting reads as true.
        _tmpIsDeleting = _tmp_1 != 0;
        _item = new Cycle(_tmpCycleId,_tmpStartDate,_tmpStrDaysOfWeek,_tmpIsDeleting);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the number of rows changed: 1 when a cycle with this id exists, 0 otherwise.
   */
  @Override
  public int update(final Cycle cycle) {
    __db.beginTransaction();
    try {
      // A constraint violation under OR ABORT throws here, so setTransactionSuccessful() is not
      // reached, while endTransaction() still runs.
      final int _total = __updateAdapterOfCycle.handle(cycle);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all cycles in one transaction; an abort on any of them leaves the ones before it
   * uncommitted. No ids are returned, unlike the single-element insert in CycleActivityDaoImpl.
   */
  @Override
  public void insert(final List<Cycle> cycles) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCycle.insert(cycles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Clears the whole cycle table; acquire and the release in finally bracket the shared
    // statement around the transaction.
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
}
