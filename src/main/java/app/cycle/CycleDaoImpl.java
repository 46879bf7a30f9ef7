package app.cycle;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateConverter;
import y.w.b;
import y.w.c;
import y.w.g;
import y.w.i;
import y.w.p;
import y.y.a.f.f;

/**
 * Reads and writes Cycle rows of the cycle table. Start dates pass through DateConverter as long
 * values.
 */
public final class CycleDaoImpl implements CycleDao {
  public final g __db;

  public final DateConverter __dateConverter = new DateConverter();

  public final c __insertionAdapterOfCycle;

  public final b __deletionAdapterOfCycle;

  public final b __updateAdapterOfCycle;

  public final p __preparedStmtOfDeleteAll;

  public CycleDaoImpl(g __db) {
    this.__db = __db;
    this.__insertionAdapterOfCycle = new c(__db) {
      @Override
      public String b() {
        // nullif sends an id of 0 as NULL and any other id as it is. Under OR ABORT, a constraint
        // violation raises an error.
        return "INSERT OR ABORT INTO `cycle`(`id_cycle`,`start_date_timestamp`,`days_of_week`,`is_deleting`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void d(f stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.f.bindLong(1, value.cycleId);
        // A null result from dateToLong is bound as NULL, so a missing date is not stored as a
        // number.
        final Long _tmp = __dateConverter.dateToLong(value.startDate);
        if (_tmp == null) {
          stmt.f.bindNull(2);
        } else {
          stmt.f.bindLong(2, _tmp);
        }
        if (value.strDaysOfWeek == null) {
          stmt.f.bindNull(3);
        } else {
          stmt.f.bindString(3, value.strDaysOfWeek);
        }
        final int _tmp_1 = value.isDeleting ? 1 : 0;
        stmt.f.bindLong(4, _tmp_1);
      }
    };
    this.__deletionAdapterOfCycle = new b(__db) {
      @Override
      public String b() {
        // Only cycleId is bound, so the other fields of the passed Cycle play no part in which row
        // is deleted.
        return "DELETE FROM `cycle` WHERE `id_cycle` = ?";
      }

      @Override
      public void d(f stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.f.bindLong(1, value.cycleId);
      }
    };
    this.__updateAdapterOfCycle = new b(__db) {
      @Override
      public String b() {
        return "UPDATE OR ABORT `cycle` SET `id_cycle` = ?,`start_date_timestamp` = ?,`days_of_week` = ?,`is_deleting` = ? WHERE `id_cycle` = ?";
      }

      @Override
      public void d(f stmt, Object object) {
        final Cycle value = (Cycle) object;
        stmt.f.bindLong(1, value.cycleId);
        final Long _tmp = __dateConverter.dateToLong(value.startDate);
        if (_tmp == null) {
          stmt.f.bindNull(2);
        } else {
          stmt.f.bindLong(2, _tmp);
        }
        if (value.strDaysOfWeek == null) {
          stmt.f.bindNull(3);
        } else {
          stmt.f.bindString(3, value.strDaysOfWeek);
        }
        final int _tmp_1 = value.isDeleting ? 1 : 0;
        stmt.f.bindLong(4, _tmp_1);
        // Placeholder 5 is the WHERE key. It takes the same cycleId as placeholder 1, so an update
        // never changes a row's id.
        stmt.f.bindLong(5, value.cycleId);
      }
    };
    this.__preparedStmtOfDeleteAll = new p(__db) {
      @Override
      public String b() {
        final String _query = "delete from cycle";
        return _query;
      }
    };
  }

  @Override
  public void delete(final Cycle cycle) {
    __db.c();
    try {
      __deletionAdapterOfCycle.e(cycle);
      __db.n();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<Cycle> getAll() {
    final String _sql = "select * from cycle";
    final i _statement = i.c(_sql, 0);
    final Cursor _cursor = __db.l(_statement, null);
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
        // isNull is checked first so that a NULL timestamp reaches longToDate as null rather than
        // as a number.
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
        _tmpIsDeleting = _tmp_1 != 0;
        _item = new Cycle(_tmpCycleId,_tmpStartDate,_tmpStrDaysOfWeek,_tmpIsDeleting);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even if building a Cycle throws.
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public int update(final Cycle cycle) {
    __db.c();
    try {
      // A constraint violation under OR ABORT throws here, so n() is not reached, while g() still
      // runs.
      final int _total = __updateAdapterOfCycle.e(cycle);
      __db.n();
      return _total;
    } finally {
      __db.g();
    }
  }
}
