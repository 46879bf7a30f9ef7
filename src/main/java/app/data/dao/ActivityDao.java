/*
 * Contract for Activity2 rows: single insert returning a long, bulk insert, delete, lookup by id,
 * read all, update returning an int, alarm timestamp write, clear.
 */
package app.data.dao;

import java.util.List;

/**
 * Room DAO of the activity table, implemented by ActivityRoomDao.
 */
public interface ActivityDao {
    long insert(Activity2 activity);

    void insert(List<Activity2> activities);

    void delete(Activity2 activity);

    Activity2 getById(long id);

    List<Activity2> getAll();

    int update(Activity2 activity);

    void updateLastAlarmTimestamp(long id, long lastAlarmTimestamp);

    void deleteAll();
}
