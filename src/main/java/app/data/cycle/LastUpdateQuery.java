/*
 * Runs a prepared Room query and reads one nullable long from the first column of the first row.
 * It returns null when there are no rows or that value is NULL. The query object is released only
 * in finalize.
 */
package app.data.cycle;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;

public class LastUpdateQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final UpdateTimestampDao_Impl dao;

    public LastUpdateQuery(UpdateTimestampDao_Impl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override
    public Object call() {
        Long lastUpdate = null;
        Cursor cursor = this.dao.__db.query(this.statement);
        try {
            if (cursor.moveToFirst()) {
                // The value is checked with isNull first so that a NULL stays null instead of
                // being read as a number.
                lastUpdate = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
            }
            return lastUpdate;
        } finally {
            cursor.close();
        }
    }
}
