/*
 * Contract for week/activity links: bulk insert, deletion per activity or entirely, weeks of an
 * activity and activities of a week.
 */
package app.data.join;

import java.util.List;

import app.data.dao.Activity2;

/**
 * Room DAO of week_activity_join, implemented by WeekActivityDaoImpl.
 */
public interface WeekActivityDao {
    void insert(List<WeekActivityJoin> joins);

    void deleteWeekActivityJoins(long activityId);

    void deleteAll();

    List<Week> getWeeks(long activityId);

    List<Activity2> getActivitiesByWeek(long weekId);
}
