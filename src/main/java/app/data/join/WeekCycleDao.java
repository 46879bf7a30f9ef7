/*
 * Contract for week/cycle links: bulk insert, clear, cycles of a week, and the raw link rows of
 * one cycle.
 */
package app.data.join;

import java.util.List;

import app.cycle.Cycle;

/**
 * Room DAO of week_cycle_join, implemented by WeekCycleDaoImpl.
 */
public interface WeekCycleDao {
    void insert(List<WeekCycleJoin> joins);

    void deleteAll();

    List<Cycle> getCyclesByWeek(long weekId);

    List<WeekCycleJoin> getCyclesOf(long cycleId);
}
