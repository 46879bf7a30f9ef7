/*
 * Callable that reads one Homework with a prepared Room query, running the read inside a
 * transaction on the HomeworkDao2 database. Only the first row is mapped, with the same column
 * conversions as AllHomeworkQuery, and any further rows are ignored. If nothing matches, an
 * EmptyResultSetException carrying the SQL text is thrown instead of returning null. The query
 * object is kept across calls and released only in finalize.
 */
package app.data.preference;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.Date;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;

public class SingleHomeworkQuery implements Callable<Homework> {

    public final RoomSQLiteQuery statement;

    public final HomeworkDao2 dao;

    public SingleHomeworkQuery(HomeworkDao2 dao, RoomSQLiteQuery statement) {
        super();
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        statement.release();
    }

    @Override
    public Homework call() {
        dao.database.beginTransaction();
        try {
            final Homework _result;
            Cursor _cursor = dao.database.query(statement);
            try {
                // Column positions are resolved by name. A missing column throws before any row is
                // read, and the transaction is still ended.
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id_homework");
                final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
                final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("due_date");
                final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                final int _cursorIndexOfColorIndex = _cursor.getColumnIndexOrThrow("color");
                final int _cursorIndexOfIsDeleting = _cursor.getColumnIndexOrThrow("is_deleting");
                // moveToFirst returns false on an empty cursor, which leaves _result null below;
                // when there are several rows, only the first is read.
                if (_cursor.moveToFirst()) {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpSubject;
                    _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                    final Long _tmp;
                    // A NULL due_date reaches the converter as a null Long.
                    if (_cursor.isNull(_cursorIndexOfDueDate)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfDueDate);
                    }
                    final Date _tmpDueDate;
                    _tmpDueDate = dao.dateConverter.longToDate(_tmp);
                    final String _tmpDescription;
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    final int _tmpColorIndex;
                    _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
                    final boolean _tmpIsDeleting;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleting);
                    // Any nonzero integer maps to true.
                    _tmpIsDeleting = _tmp_1 != 0;
                    _result = new Homework(_tmpId,_tmpSubject,_tmpDueDate,_tmpDescription,_tmpColorIndex,_tmpIsDeleting);
                } else {
                    _result = null;
                }
                if (_result == null) {
                    // An empty result throws before setTransactionSuccessful() runs, while the outer
                    // finally still calls endTransaction().
                    throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
                }
                // This line is reached only with a mapped row, so the transaction commits only
                // when a Homework is returned.
                dao.database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed before the outer finally runs endTransaction().
                _cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
    }
}
