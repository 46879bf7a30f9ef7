/*
 * Storage contract for CycleElement rows: single insert returning a long, bulk insert, reads of
 * all rows or one cycle's rows, alarm timestamp updates, full clear.
 */
package app.cycle;

import java.util.List;

/**
 * Room DAO of the cycle_activity table, implemented by CycleActivityDaoImpl.
 */
public interface CycleActivityDao {
    long insert(CycleElement activity);

    void insert(List<CycleElement> activities);

    List<CycleElement> getAll();

    List<CycleElement> getForCycleId(long cycleId);

    int updateLastAlarmTimestamp(CycleElement activity);

    void updateAlarm(long cycleActivityId, long lastAlarmTimestamp);

    void deleteAll();
}
