/*
 * Room data-access implementation for the database_update table. An insertion adapter binds a
 * DatabaseUpdate's id and timestamp, and a shared statement stamps rows with the current time.
 * updateTimestamp acquires that statement, runs it inside a transaction, and releases it on both
 * the success and the failure path. LastUpdateQuery reads the RoomDatabase held in __db directly.
 */
package app.data.cycle;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UpdateTimestampDao_Impl implements UpdateTimestampDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter insertAdapter;
    public final SharedSQLiteStatement updateTimestampStatement;

    public UpdateTimestampDao_Impl(RoomDatabase database) {
        __db = database;
        // INSERT OR IGNORE skips a row whose key already exists without an error, so the stored
        // timestamp stays unchanged.
        insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                // Parameter positions follow the column list in createQuery: 1 is id and 2 is
                // last_update_timestamp.
                DatabaseUpdate entity = (DatabaseUpdate) value;
                long id = entity.id;
                stmt.bindLong(1, id);
                long lastUpdateTimestamp = entity.lastUpdateTimestamp;
                stmt.bindLong(2, lastUpdateTimestamp);
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `database_update`(`id`,`last_update_timestamp`) VALUES (?,?)";
            }
        };
        updateTimestampStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in database_update gets the same current
                // time, as a timestamp in milliseconds.
                return "update database_update set last_update_timestamp = strftime('%s', 'now') * 1000";
            }
        };
    }

    @Override
    public void updateTimestamp() {
        SupportSQLiteStatement statement = updateTimestampStatement.acquire();
        __db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } catch (Throwable e) {
            __db.endTransaction();
            updateTimestampStatement.release(statement);
            throw e;
        }
        __db.endTransaction();
        // release the shared statement so it can be acquired again
        updateTimestampStatement.release(statement);
    }
}
