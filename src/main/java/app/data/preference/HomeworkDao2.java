/*
 * Room data-access implementation for the homework table, with one adapter each for inserting,
 * deleting and updating a Homework, plus a direct query for items not marked as deleting. Each
 * write method wraps its adapter call in a transaction that is marked successful only after the
 * adapter returns, so a thrown exception rolls the write back. Nullable fields are bound as NULL,
 * dates pass through the shared DateConverter, and the isDeleting flag is stored as 0 or 1.
 * AllHomeworkQuery and SingleHomeworkQuery read this class's database and dateConverter fields to
 * run their own queries.
 */
package app.data.preference;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateConverter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HomeworkDao2 implements HomeworkDao {

    /**
     * AllHomeworkQuery and SingleHomeworkQuery also use this converter, so dates are read with the
     * same converter that writes them here.
     */
    public final DateConverter dateConverter = new DateConverter();

    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public HomeworkDao2(RoomDatabase database) {
        super();
        this.database = database;
        insertAdapter = new EntityInsertionAdapter(database) {

            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of an id of 0, so a Homework with id 0 does not
                // store a literal 0 key, while one with id 5 is inserted as 5. OR ABORT makes a
                // constraint conflict, such as a duplicate id, fail the insert.
                return "INSERT OR ABORT INTO `homework`(`id_homework`,`subject`,`due_date`,`description`,`color`,`is_deleting`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                final Homework entity = (Homework) value;
                stmt.bindLong(1, entity.id);
                if (entity.subject == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.subject);
                }
                final Long _tmp = dateConverter.dateToLong(entity.dueDate);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (entity.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.description);
                }
                stmt.bindLong(5, entity.colorIndex);
                // The flag is stored as 1 for true and 0 for false, which the is_deleting == 0
                // filter in getActiveHomework relies on.
                final int _tmp_1 = entity.isDeleting ? 1 : 0;
                stmt.bindLong(6, _tmp_1);
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public String createQuery() {
                // Deletes by primary key alone, so the entity's other fields are ignored.
                return "DELETE FROM `homework` WHERE `id_homework` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                final Homework entity = (Homework) value;
                stmt.bindLong(1, entity.id);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public String createQuery() {
                // The WHERE clause uses parameter 7, which is bound to the same id as parameter 1,
                // so the row keeps its key. OR ABORT fails the statement on a constraint conflict.
                return "UPDATE OR ABORT `homework` SET `id_homework` = ?,`subject` = ?,`due_date` = ?,`description` = ?,`color` = ?,`is_deleting` = ? WHERE `id_homework` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                final Homework entity = (Homework) value;
                stmt.bindLong(1, entity.id);
                if (entity.subject == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.subject);
                }
                final Long _tmp = dateConverter.dateToLong(entity.dueDate);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (entity.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.description);
                }
                stmt.bindLong(5, entity.colorIndex);
                final int _tmp_1 = entity.isDeleting ? 1 : 0;
                stmt.bindLong(6, _tmp_1);
                // This binding fills the WHERE clause; a Homework whose id matches no row updates
                // nothing.
                stmt.bindLong(7, entity.id);
            }
        };
    }

    @Override
    public void add(final Homework homework) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back; the delete and update methods follow the same pattern.
        database.beginTransaction();
        try {
            insertAdapter.insert(homework);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteHomework(final Homework homework) {
        database.beginTransaction();
        try {
            deleteAdapter.handle(homework);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Homework> getActiveHomework() {
        // Only rows whose flag is 0 are returned, so items marked as deleting are hidden. Unlike
        // the query callables, this method builds, uses and releases its own query within one
        // call.
        final String _sql = "select * from homework where is_deleting == 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs on the calling thread without a transaction; the null argument means no
        // cancellation signal.
        final Cursor _cursor = database.query(_statement, null);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id_homework");
            final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
            final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("due_date");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfColorIndex = _cursor.getColumnIndexOrThrow("color");
            final int _cursorIndexOfIsDeleting = _cursor.getColumnIndexOrThrow("is_deleting");
            final List<Homework> _result = new ArrayList<Homework>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Homework _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpSubject;
                _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDueDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDueDate);
                }
                final Date _tmpDueDate;
                _tmpDueDate = dateConverter.longToDate(_tmp);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpColorIndex;
                _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
                final boolean _tmpIsDeleting;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleting);
                _tmpIsDeleting = _tmp_1 != 0;
                _item = new Homework(_tmpId,_tmpSubject,_tmpDueDate,_tmpDescription,_tmpColorIndex,_tmpIsDeleting);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The query object is released after the cursor closes, returning it to Room's pool.
            _statement.release();
        }
    }

    @Override
    public void updateHomework(final Homework homework) {
        database.beginTransaction();
        try {
            updateAdapter.handle(homework);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
