package app.data.cycle;

import y.w.c;
import y.w.g;
import y.w.p;
import y.y.a.f.f;

/**
 * Writes the database_update table. Both statements are built once per instance and reused by
 * every call.
 */
public final class UpdateTimestampDao_Impl implements UpdateTimestampDao {
    public final g __db;
    public final c insertAdapter;
    public final p updateTimestampStatement;

    public UpdateTimestampDao_Impl(g database) {
        __db = database;
        insertAdapter = new c(database) {
            @Override
            public void d(f stmt, Object value) {
                DatabaseUpdate entity = (DatabaseUpdate) value;
                long id = entity.id;
                stmt.f.bindLong(1, id);
                long lastUpdateTimestamp = entity.lastUpdateTimestamp;
                stmt.f.bindLong(2, lastUpdateTimestamp);
            }

            @Override
            public String b() {
                // OR IGNORE turns inserting an id that already exists into a no-op, so seeding the
                // row again keeps its stored timestamp.
                return "INSERT OR IGNORE INTO `database_update`(`id`,`last_update_timestamp`) VALUES (?,?)";
            }
        };
        updateTimestampStatement = new p(database) {
            @Override
            public String b() {
                // There is no WHERE clause, so every row in database_update gets the same current
                // SQLite time.
                return "update database_update set last_update_timestamp = datetime('now')";
            }
        };
    }

    @Override
    public void updateLastUpdateTimestamp() {
        f statement = updateTimestampStatement.a();
        __db.c();
        try {
            statement.b();
            __db.n();
        } catch (Throwable e) {
            __db.g();
            updateTimestampStatement.c(statement);
            throw e;
        }
        // Reached only on success. The failure path above does its own cleanup and rethrows.
        __db.g();
        // release the shared statement so it can be acquired again
        p sharedStatement = updateTimestampStatement;
        if (statement == sharedStatement.c) {
            sharedStatement.a.set(false);
        }
    }
}
