/*
 * Base class for timetable entries: subclasses supply the stored data through the abstract getters
 * and setters, and this class derives times and ids from the start hour, start minute and
 * duration. An element holds at most one dated occurrence, set by setCurrentStartTime, which must
 * run before the current start and end getters. Minute-of-day values and formatted times use only
 * the time fields, and toString joins the label with the formatted range.
 */
package app.element;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.data.dao.Tag;
import app.reminder.Reminder;
import app.timetable.view.CalendarUtils;
import app.util.DateFormatter;
import com.melrotor.timetable.database.TimetableDatabase;

public abstract class TimetableElement implements Parcelable {
    public TimetableElement(String renderIdentifier) {
        _renderIdentifier = renderIdentifier;
    }

    public abstract int getIndexInCycle();
    public abstract long getId();
    public abstract long getUniqueId();
    public abstract String getLabel();
    public abstract String getDescription();
    public abstract String getRoom();
    public abstract int getColorIndex();
    public abstract int getStartHour();
    public abstract int getStartMinute();
    public abstract int getDurationInMinutes();
    public abstract long getLastAlarmTimestamp();
    public abstract Reminder getReminder();
    public abstract boolean isBreak();
    public abstract ArrayList<Tag> getTags();

    public abstract void saveToDatabase(TimetableDatabase database, ArrayList<String> tags);

    public abstract void setIndexInCycle(int indexInCycle);
    public abstract void setLabel(String label);
    public abstract void setRoom(String room);
    public abstract void setStartHour(int startHour);
    public abstract void setStartMinute(int startMinute);
    public abstract void setDurationInMinutes(int durationInMinutes);
    public abstract void setReminder(Reminder reminder);
    public abstract void setReminderActive(boolean reminderActive);
    public abstract void scheduleAlarm(Context context);
    public abstract void cancelAlarm(Context context);
    public abstract String getDisplayName2(Context context);

    /**
     * This initializer runs before the constructor body, so the value passed to the constructor is
     * kept; only a null argument leaves the field null.
     */
    private String _renderIdentifier = null;

    /**
     * Folds the Long id into Int range, e.g. Int.MAX_VALUE + 5 gives 5; distinct uniqueIds can
     * share an intId.
     */
    public int getIntId() {
        // % keeps the sign, so a negative uniqueId gives a negative or zero intId; e.g. -3 gives
        // -3.
        return (int) (getUniqueId() % Integer.MAX_VALUE);
    }

    public String getRenderIdentifier() {
        // The check happens on read rather than in the constructor, so a null identifier only
        // fails when it is first used.
        if (_renderIdentifier == null) throw new RuntimeException("TimetableElement without _renderIdentifier");
        return _renderIdentifier;
    }

    /**
     * Copies the given day, so the caller's calendar is untouched, and sets its time to
     * startHour:startMinute. The date and end-time getters throw until this runs.
     */
    public void setCurrentStartTime(Calendar calendar) {
        // The copy takes the default time zone, so only the instant of the given calendar carries
        // over, not its zone.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getTimeInMillis());

        CalendarUtils.INSTANCE.resetToStartOfDay(start);
        start.set(Calendar.HOUR_OF_DAY, getStartHour());
        start.set(Calendar.MINUTE, getStartMinute());
        // Each call replaces the previous occurrence; an instance holds one at a time.
        currentStartTime = start;
    }

    /**
     * Null until setCurrentStartTime runs; getCurrentEndTime derives the end from this field
     * instead of storing one.
     */
    private Calendar currentStartTime = null;

    public Date getCurrentStartDate() throws Exception {
        if (currentStartTime == null) throw new Exception("getStartDate called before setCurrentStartTime");
        // getTime returns a new Date, so callers cannot change the stored start through it.
        return currentStartTime.getTime();
    }

    /**
     * Rebuilt on every read as start plus duration, e.g. 9:30 plus 90 gives 11:00; past midnight
     * it rolls into the next day.
     */
    private Calendar getCurrentEndTime() throws Exception {
        if (currentStartTime == null) throw new Exception("getCurrentEndTime called before setCurrentStartTime");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(currentStartTime.getTimeInMillis());
        end.add(Calendar.MINUTE, getDurationInMinutes());
        return end;
    }

    public Date getCurrentEndDate() throws Exception {
        return getCurrentEndTime().getTime();
    }

    public long getCurrentEndTimeInMillis() throws Exception {
        return getCurrentEndTime().getTimeInMillis();
    }

    public String formatStartTime() {
        // Starts from the current moment and overwrites only hour and minute, so the date, seconds
        // and milliseconds are those of now.
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, getStartHour());
        startTimeCalendar.set(Calendar.MINUTE, getStartMinute());

        // Only the time of day is formatted. This throws if dateFormatSameDay was never
        // assigned.
        return DateFormatter.INSTANCE.getDateFormatSameDay().format(startTimeCalendar.getTime());
    }

    public String formatEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getStartHour());
        calendar.set(Calendar.MINUTE, getStartMinute());
        // Calendar rolls over midnight, so 23:00 plus 120 gives 01:00.
        calendar.add(Calendar.MINUTE, getDurationInMinutes());
        return DateFormatter.INSTANCE.getDateFormatSameDay().format(calendar.getTime());
    }

    /**
     * Not wrapped at midnight: start 1380 (23:00) plus 120 gives 1500.
     */
    public int getEndMinuteOfDay() {
        return getStartMinuteOfDay() + getDurationInMinutes();
    }

    @Override
    public String toString() {
        // Fails whenever formatStartTime or formatEndTime fails.
        return getLabel() + " " + formatStartTime() + "-" + formatEndTime();
    }

    /**
     * e.g. 9:30 gives 570.
     */
    public int getStartMinuteOfDay() {
        // Stays within 0 to 1439 only while the hour is 0 to 23 and the minute 0 to 59; nothing
        // here checks either.
        return (getStartHour() * 60) + getStartMinute();
    }
}
