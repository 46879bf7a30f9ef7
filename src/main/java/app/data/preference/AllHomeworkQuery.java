/*
 * Callable that runs a prepared Room query on the HomeworkDao2 database and maps every cursor row
 * into a Homework list. Column positions are looked up by name once, before the loop. Each row's
 * values are then read and converted: due_date goes through the dao's DateConverter, and
 * is_deleting goes from an integer to a boolean. The cursor is closed in finally. The query object
 * is released only in finalize, so it stays usable for repeated calls until then.
 */
package app.data.preference;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;

public class AllHomeworkQuery implements Callable<List<Homework>> {

    public final RoomSQLiteQuery statement;

    public final HomeworkDao2 dao;

    public AllHomeworkQuery(HomeworkDao2 dao, RoomSQLiteQuery statement) {
        super();
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        statement.release();
    }

    @Override
    public List<Homework> call() {
        // Unlike SingleHomeworkQuery, the read has no transaction around it.
        final Cursor _cursor = dao.database.query(statement);
        try {
            // getColumnIndexOrThrow throws if the result lacks any of these six columns, so the
            // statement must select all of them.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id_homework");
            final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
            final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("due_date");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfColorIndex = _cursor.getColumnIndexOrThrow("color");
            final int _cursorIndexOfIsDeleting = _cursor.getColumnIndexOrThrow("is_deleting");
            // The list is presized to the row count, so an empty result returns an empty list, not
            // null.
            final List<Homework> _result = new ArrayList<Homework>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Homework _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpSubject;
                _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                final Long _tmp;
                // A NULL due_date is passed on as a null Long, and the converter decides which
                // Date, if any, it becomes.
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
                // Any nonzero stored value counts as true; for example 1 or 2 both mark the item
                // as deleting.
                _tmpIsDeleting = _tmp_1 != 0;
                _item = new Homework(_tmpId,_tmpSubject,_tmpDueDate,_tmpDescription,_tmpColorIndex,_tmpIsDeleting);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
