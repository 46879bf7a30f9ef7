/*
 * Stores and queries the links between cycle activities and tags in cycle_activity_tag_join, each
 * row pairing one id_cycle_activity with one id_tag. Every write runs the insertion adapter or a
 * shared statement inside a transaction that ends in finally. Reads go both ways: from an activity
 * id to the Tag rows linked to it, and from a tag id to the ids of the linked activities.
 */
package app.cycle;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.dao.Tag;

public final class CycleActivityTagDaoImpl implements CycleActivityTagDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfCycleActivityJoinTag;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByActivity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CycleActivityTagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCycleActivityJoinTag = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that would break a table constraint without throwing, so one
        // rejected pair, such as a repeat under a unique key, does not stop or undo the other
        // rows.
        return "INSERT OR IGNORE INTO `cycle_activity_tag_join`(`id_cycle_activity`,`id_tag`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        final CycleActivityJoinTag value = (CycleActivityJoinTag) object;
        stmt.bindLong(1, value.cycleActivityId);
        stmt.bindLong(2, value.tagId);
      }
    };
    this.__preparedStmtOfDeleteByActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cycle_activity_tag_join where id_cycle_activity = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cycle_activity_tag_join";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction; an empty list commits with no writes.
   */
  @Override
  public void insertAll(final List<CycleActivityJoinTag> joins) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCycleActivityJoinTag.insert(joins);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even if insert() or setTransactionSuccessful() throws, so every beginTransaction()
      // here is followed by endTransaction().
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByActivityId(final long cycleActivityId) {
    // Shared statement is acquired before the transaction and released in finally after it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByActivity.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, cycleActivityId);
      // Removes every link of this activity; the Tag rows themselves are left untouched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByActivity.release(_stmt);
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
  public List<Tag> getAllForCycleActivity(final long cycleActivityId) {
    // Inner join returns only tags that have a link row for this activity. Selecting Tag.* keeps
    // the join table's own id_tag out of the result, so id_tag and label below resolve to Tag's
    // columns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select Tag.* from Tag inner join cycle_activity_tag_join on Tag.id_tag = cycle_activity_tag_join.id_tag where cycle_activity_tag_join.id_cycle_activity = ?", 1);
    _statement.bindLong(1, cycleActivityId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id_tag");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new Tag(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfLabel)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getElementsForTag(final long tagId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select id_cycle_activity from cycle_activity_tag_join where id_tag = ?", 1);
    _statement.bindLong(1, tagId);
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is id_cycle_activity, the only selected column, so no name lookup is needed; a
        // tag with no links gives an empty list.
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
