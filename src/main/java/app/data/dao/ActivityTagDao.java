/*
 * Contract for activity/tag links: bulk insert, deletion per activity or entirely, tags of an
 * activity, activity ids of a tag.
 */
package app.data.dao;

import java.util.List;

/**
 * Room DAO of activity_tag_join, implemented by ActivityTagJoinRoomDao.
 */
public interface ActivityTagDao {
    void insert(List<ActivityTagJoin> joins);

    void deleteByActivity(long activityId);

    void deleteAll();

    List<Tag> getTagsForActivity(long activityId);

    List<Long> getActivitiesForTag(long tagId);
}
