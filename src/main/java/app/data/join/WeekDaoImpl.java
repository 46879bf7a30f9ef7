/*
 * Implements WeekDao on a RoomDatabase. Insert, delete and update adapters bind the four fields of
 * a Week, and a reusable statement clears the table. Each write runs in its own transaction, which
 * commits only if setTransactionSuccessful is reached. The static readWeeks maps a cursor of week
 * columns into Week objects and is shared with the joined query in WeekActivityDaoImpl.
 */
package app.data.join;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Week to the week table.
 */
public final class WeekDaoImpl implements WeekDao {
  public final RoomDatabase db;

  private final EntityInsertionAdapter<Week> __insertionAdapterOfWeek;

  private final EntityDeletionOrUpdateAdapter<Week> __deletionAdapterOfWeek;

  private final EntityDeletionOrUpdateAdapter<Week> __updateAdapterOfWeek;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WeekDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfWeek = new EntityInsertionAdapter<Week>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a weekId of 0 into NULL so the database can assign the key; any other id is
        // inserted as given. OR ABORT makes a constraint conflict throw, and the open transaction
        // then rolls back.
        return "INSERT OR ABORT INTO `week`(`id_week`,`label`,`order`,`color_index`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Week value) {
        stmt.bindLong(1, value.getWeekId());
        // The label is bound with bindString, which rejects null.
        stmt.bindString(2, value.getLabel());
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getColorIndex());
      }
    };
    this.__deletionAdapterOfWeek = new EntityDeletionOrUpdateAdapter<Week>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id_week only; the other fields of the passed Week are ignored.
        return "DELETE FROM `week` WHERE `id_week` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Week value) {
        stmt.bindLong(1, value.getWeekId());
      }
    };
    this.__updateAdapterOfWeek = new EntityDeletionOrUpdateAdapter<Week>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current id, and the id is rewritten to the same value; a Week
        // with no matching row changes nothing.
        return "UPDATE OR ABORT `week` SET `id_week` = ?,`label` = ?,`order` = ?,`color_index` = ? WHERE `id_week` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Week value) {
        stmt.bindLong(1, value.getWeekId());
        stmt.bindString(2, value.getLabel());
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getColorIndex());
        stmt.bindLong(5, value.getWeekId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from week";
      }
    };
  }

  @Override
  public long insert(final Week week) {
    db.beginTransaction();
    try {
      // insertAndReturnId returns the rowid of the inserted row.
      final long _result = __insertionAdapterOfWeek.insertAndReturnId(week);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Week> weeks) {
    db.beginTransaction();
    try {
      __insertionAdapterOfWeek.insert(weeks);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final Week week) {
    db.beginTransaction();
    try {
      __deletionAdapterOfWeek.handle(week);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(final Week week) {
    db.beginTransaction();
    try {
      // handle returns the number of rows changed, or 0 when no row has this id.
      final int _total = __updateAdapterOfWeek.handle(week);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(final List<Week> weeks) {
    db.beginTransaction();
    try {
      // handleMultiple adds up the counts for each Week, so two existing weeks and one unknown
      // week give 2.
      final int _total = __updateAdapterOfWeek.handleMultiple(weeks);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Week> getAll() {
    // Weeks that share an order value come back in no defined order relative to each other.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from week order by `order`", 0);
    final Cursor _cursor = db.query(_statement, null);
    try {
      return readWeeks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads from the cursor's current position to its end and never closes the cursor, which stays
   * with the caller. It works on any result that holds id_week, label, order and color_index, such
   * as the week.* join in WeekActivityDaoImpl.
   */
  static List<Week> readWeeks(Cursor _cursor) {
    final int _cursorIndexOfWeekId = _cursor.getColumnIndexOrThrow("id_week");
    final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
    final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
    final int _cursorIndexOfColorIndex = _cursor.getColumnIndexOrThrow("color_index");
    final List<Week> _result = new ArrayList<Week>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      _result.add(new Week(_cursor.getLong(_cursorIndexOfWeekId), _cursor.getString(_cursorIndexOfLabel), _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfColorIndex)));
    }
    return _result;
  }
}
