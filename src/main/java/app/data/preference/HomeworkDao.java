/*
 * Contract for Homework rows: add, delete, update, and reading the active ones.
 */
package app.data.preference;

import java.util.List;

/**
 * Room DAO of the homework table, implemented by HomeworkDao2.
 */
public interface HomeworkDao {
    void add(Homework homework);

    void deleteHomework(Homework homework);

    List<Homework> getActiveHomework();

    void updateHomework(Homework homework);
}
