/*
 * Contract for Cycle rows: bulk insert, single delete and update, read all, clear.
 */
package app.cycle;

import java.util.List;

/**
 * Room DAO of the cycle table, implemented by CycleDaoImpl.
 */
public interface CycleDao {
    void insert(List<Cycle> cycles);

    void delete(Cycle cycle);

    List<Cycle> getAll();

    int update(Cycle cycle);

    void deleteAll();
}
