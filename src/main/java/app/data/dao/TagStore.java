/*
 * Contract for Tag rows: lookup by label, single and bulk insert, read all, delete, clear.
 */
package app.data.dao;

import java.util.List;

/**
 * Room DAO of the Tag table, implemented by TagRoomDao.
 */
public interface TagStore {
    Tag getByLabel(String label);

    long insert(Tag tag);

    void insert(List<Tag> tags);

    List<Tag> getAll();

    void delete(Tag tag);

    void deleteAll();
}
