/*
 * Contract for Week rows: single and bulk insert, delete, single and bulk update returning ints,
 * read all, clear.
 */
package app.data.join;

import java.util.List;

/**
 * Room DAO of the week table, implemented by WeekDaoImpl.
 */
public interface WeekDao {
    long insert(Week week);

    void insert(List<Week> weeks);

    void delete(Week week);

    int update(Week week);

    int update(List<Week> weeks);

    List<Week> getAll();

    void deleteAll();
}
