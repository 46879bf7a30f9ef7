/*
 * Contract for links between cycle activities and tags: bulk insert, deletion per activity or
 * entirely, tags of one activity, and element ids carrying a tag.
 */
package app.cycle;

import java.util.List;

import app.data.dao.Tag;

/**
 * Room DAO of cycle_activity_tag_join, implemented by CycleActivityTagDaoImpl.
 */
public interface CycleActivityTagDao {
    void insertAll(List<CycleActivityJoinTag> joins);

    void deleteByActivityId(long cycleActivityId);

    void deleteAll();

    List<Tag> getAllForCycleActivity(long cycleActivityId);

    List<Long> getElementsForTag(long tagId);
}
