/*
 * Persists Activity2 rows in the activity table through Room's low-level APIs. Insertion and
 * update adapters bind all sixteen fields by position, a deletion adapter binds only the id, and
 * two shared statements handle the timestamp update and the table wipe. Each write opens a
 * transaction on the shared RoomDatabase, marks it successful only after the write returns, and
 * ends it in finally, so a throwing write is rolled back. Reads acquire a RoomSQLiteQuery, resolve
 * each column index by name, and rebuild Activity2 through its sixteen-argument constructor in the
 * same order as the binds. They then close the cursor and release the query in finally.
 */
package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps Activity2 to the `activity` table. Several fields are stored under columns with different
 * names, so match by bind position, not by name.
 */
public final class ActivityRoomDao implements ActivityDao {
	/**
	 * Shared by every adapter and statement below; all transactions and queries go through it.
	 */
	public final RoomDatabase database;

	public final EntityInsertionAdapter insertionAdapter;

	public final EntityDeletionOrUpdateAdapter deletionAdapter;

	public final EntityDeletionOrUpdateAdapter updateAdapter;

	/**
	 * A compiled statement reused across calls; each acquire() is paired with release() in finally
	 * so the next caller can take it again.
	 */
	public final SharedSQLiteStatement updateLastAlarmTimestampStatement;

	public final SharedSQLiteStatement deleteAllStatement;

	public ActivityRoomDao(final RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so SQLite chooses the key when
				// id_activity is an integer primary key; any other id is inserted as given, and a
				// constraint clash aborts the statement with an exception.
				return "INSERT OR ABORT INTO `activity`(`id_activity`,`days_of_week`,`label`,`room`,`color_index`,`start_hour`,`start_minute`,`duration_in_minutes`,`last_alarm_timestamp`,`reminder_active`,`reminder_timer_in_minutes`,`reminder_is_alarm`,`notification_ringtone_id`,`alarm_ringtone_id`,`do_not_disturb`,`is_deleting`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			// Bind order must match the column list in createQuery: positions 5, 13, 14, 15 and 16
			// carry periodIndex, reminderRepeat, reminderFlag, enabled and archived into
			// color_index, notification_ringtone_id, alarm_ringtone_id, do_not_disturb and
			// is_deleting.
			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final Activity2 entity = (Activity2) o;
				statement.bindLong(1, entity.id);
				// Strings may be null and are bound as SQL NULL rather than passed to bindString.
				if (entity.strDaysOfWeek == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.strDaysOfWeek);
				}
				if (entity.label == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, entity.label);
				}
				if (entity.room == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, entity.room);
				}
				statement.bindLong(5, entity.periodIndex);
				statement.bindLong(6, entity.startHour);
				statement.bindLong(7, entity.startMinute);
				statement.bindLong(8, entity.duration);
				statement.bindLong(9, entity.lastAlarmTimestamp);
				// Booleans are stored as 1 or 0; the readers below treat any nonzero value as
				// true.
				final int _tmp = entity.reminderEnabled ? 1 : 0;
				statement.bindLong(10, _tmp);
				statement.bindLong(11, entity.reminderOffset);
				final int _tmp_1 = entity.reminderAlarm ? 1 : 0;
				statement.bindLong(12, _tmp_1);
				statement.bindLong(13, entity.reminderRepeat);
				statement.bindLong(14, entity.reminderFlag);
				final int _tmp_2 = entity.enabled ? 1 : 0;
				statement.bindLong(15, _tmp_2);
				// archived lands in is_deleting, which getAll filters on: an entity saved with
				// archived true drops out of getAll but is still returned by getById.
				final int _tmp_3 = entity.archived ? 1 : 0;
				statement.bindLong(16, _tmp_3);
			}
		};
		this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				// Matches on the id only; every other field of the passed Activity2 is ignored.
				return "DELETE FROM `activity` WHERE `id_activity` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final Activity2 entity = (Activity2) o;
				statement.bindLong(1, entity.id);
			}
		};
		this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				// Every column is set, including id_activity, which receives the same id used in
				// the WHERE clause.
				return "UPDATE OR ABORT `activity` SET `id_activity` = ?,`days_of_week` = ?,`label` = ?,`room` = ?,`color_index` = ?,`start_hour` = ?,`start_minute` = ?,`duration_in_minutes` = ?,`last_alarm_timestamp` = ?,`reminder_active` = ?,`reminder_timer_in_minutes` = ?,`reminder_is_alarm` = ?,`notification_ringtone_id` = ?,`alarm_ringtone_id` = ?,`do_not_disturb` = ?,`is_deleting` = ? WHERE `id_activity` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final Activity2 entity = (Activity2) o;
				statement.bindLong(1, entity.id);
				if (entity.strDaysOfWeek == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.strDaysOfWeek);
				}
				if (entity.label == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, entity.label);
				}
				if (entity.room == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, entity.room);
				}
				statement.bindLong(5, entity.periodIndex);
				statement.bindLong(6, entity.startHour);
				statement.bindLong(7, entity.startMinute);
				statement.bindLong(8, entity.duration);
				statement.bindLong(9, entity.lastAlarmTimestamp);
				final int _tmp = entity.reminderEnabled ? 1 : 0;
				statement.bindLong(10, _tmp);
				statement.bindLong(11, entity.reminderOffset);
				final int _tmp_1 = entity.reminderAlarm ? 1 : 0;
				statement.bindLong(12, _tmp_1);
				statement.bindLong(13, entity.reminderRepeat);
				statement.bindLong(14, entity.reminderFlag);
				final int _tmp_2 = entity.enabled ? 1 : 0;
				statement.bindLong(15, _tmp_2);
				final int _tmp_3 = entity.archived ? 1 : 0;
				statement.bindLong(16, _tmp_3);
				// Position 17 is the WHERE id; binding entity.id at both 1 and 17 keeps the row's
				// key unchanged. Example: id 7 gives SET id_activity = 7, ... WHERE id_activity =
				// 7.
				statement.bindLong(17, entity.id);
			}
		};
		this.updateLastAlarmTimestampStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// The timestamp is placeholder 1 and the id placeholder 2, the reverse of
				// updateLastAlarmTimestamp's parameter order.
				return "update activity set last_alarm_timestamp = ? where id_activity = ?";
			}
		};
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// No WHERE clause, so archived rows are removed too.
				return "delete from activity";
			}
		};
	}

	/**
	 * Returns the rowid of the inserted row; for an Activity2 with id 0 this is how the caller
	 * learns the assigned key, since it is not written back into the passed object here.
	 */
	@Override
	public long insert(final Activity2 activity) {
		this.database.beginTransaction();
		try {
			final long id = this.insertionAdapter.insertAndReturnId(activity);
			this.database.setTransactionSuccessful();
			return id;
		} finally {
			this.database.endTransaction();
		}
	}

	/**
	 * All rows go in one transaction: if any insert aborts, none of the list is kept. No ids are
	 * returned, so rows inserted with id 0 must be read back to learn their keys.
	 */
	@Override
	public void insert(final List<Activity2> activities) {
		this.database.beginTransaction();
		try {
			this.insertionAdapter.insert(activities);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public void updateLastAlarmTimestamp(final long id, final long lastAlarmTimestamp) {
		// Acquired before the transaction and released after it ends, in finally, so the statement
		// is returned even when the update throws.
		final SupportSQLiteStatement statement = this.updateLastAlarmTimestampStatement.acquire();
		this.database.beginTransaction();
		try {
			statement.bindLong(1, lastAlarmTimestamp);
			statement.bindLong(2, id);
			// An id with no row updates zero rows without error.
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateLastAlarmTimestampStatement.release(statement);
		}
	}

	@Override
	public void deleteAll() {
		final SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
		this.database.beginTransaction();
		try {
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.deleteAllStatement.release(statement);
		}
	}

	/**
	 * Only activity.id matters; deleting an id that has no row changes nothing, and the count
	 * returned by handle is discarded.
	 */
	@Override
	public void delete(final Activity2 activity) {
		this.database.beginTransaction();
		try {
			this.deletionAdapter.handle(activity);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public Activity2 getById(long id) {
		// The second argument is the number of bind arguments; if several rows matched, only the
		// first would be read.
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select * from activity where id_activity == ?", 1);
		sqLiteQuery.bindLong(1, id);
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			// Indexes are looked up by name, so the column order of select * does not matter; a
			// missing column makes getColumnIndexOrThrow throw before any row is read.
			final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_activity");
			final int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("days_of_week");
			final int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("label");
			final int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("room");
			final int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("color_index");
			final int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("start_hour");
			final int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("start_minute");
			final int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("duration_in_minutes");
			final int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("last_alarm_timestamp");
			final int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("reminder_active");
			final int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("reminder_timer_in_minutes");
			final int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("reminder_is_alarm");
			final int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("notification_ringtone_id");
			final int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("alarm_ringtone_id");
			final int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("do_not_disturb");
			final int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("is_deleting");
			final Activity2 _result;
			// No row for the id yields null rather than an exception. Unlike getAll, rows with a
			// nonzero is_deleting are returned too.
			if (cursor.moveToFirst()) {
				long _tmpId;
				_tmpId = cursor.getLong(columnIndexOrThrow);

				final String _tmpDaysOfWeek;
				_tmpDaysOfWeek = cursor.getString(columnIndexOrThrow2);
				final String _tmpLabel;
				_tmpLabel = cursor.getString(columnIndexOrThrow3);
				final String _tmpRoom;
				_tmpRoom = cursor.getString(columnIndexOrThrow4);
				final int _tmpPeriodIndex;
				_tmpPeriodIndex = cursor.getInt(columnIndexOrThrow5);
				final int _tmpStartHour;
				_tmpStartHour = cursor.getInt(columnIndexOrThrow6);
				final int _tmpStartMinute;
				_tmpStartMinute = cursor.getInt(columnIndexOrThrow7);
				final int _tmpDuration;
				_tmpDuration = cursor.getInt(columnIndexOrThrow8);
				final long _tmpLastAlarmTimestamp;
				_tmpLastAlarmTimestamp = cursor.getLong(columnIndexOrThrow9);
				final boolean _tmpReminderEnabled;
				final int _tmp;
				_tmp = cursor.getInt(columnIndexOrThrow10);
				_tmpReminderEnabled = _tmp != 0;
				final int _tmpReminderOffset;
				_tmpReminderOffset = cursor.getInt(columnIndexOrThrow11);
				final boolean _tmpReminderAlarm;
				final int _tmp_1;
				_tmp_1 = cursor.getInt(columnIndexOrThrow12);
				_tmpReminderAlarm = _tmp_1 != 0;
				final int _tmpReminderRepeat;
				_tmpReminderRepeat = cursor.getInt(columnIndexOrThrow13);
				final int _tmpReminderFlag;
				_tmpReminderFlag = cursor.getInt(columnIndexOrThrow14);
				final boolean _tmpEnabled;
				final int _tmp_2;
				_tmp_2 = cursor.getInt(columnIndexOrThrow15);
				_tmpEnabled = _tmp_2 != 0;
				final boolean _tmpArchived;
				final int _tmp_3;
				_tmp_3 = cursor.getInt(columnIndexOrThrow16);
				_tmpArchived = _tmp_3 != 0;
				// Arguments follow the same order as the insert binds, so color_index feeds
				// periodIndex and alarm_ringtone_id feeds reminderFlag.
				_result = new Activity2(_tmpId, _tmpDaysOfWeek, _tmpLabel, _tmpRoom, _tmpPeriodIndex, _tmpStartHour, _tmpStartMinute, _tmpDuration, _tmpLastAlarmTimestamp, _tmpReminderEnabled, _tmpReminderOffset, _tmpReminderAlarm, _tmpReminderRepeat, _tmpReminderFlag, _tmpEnabled, _tmpArchived);
			} else {
				_result = null;
			}

			return _result;
		} finally {
			// Runs on every exit, including when building the Activity2 throws.
			cursor.close();
			sqLiteQuery.release();
		}
	}

	@Override
	public List<Activity2> getAll() {
		// Only rows with is_deleting == 0, meaning entities saved with archived false; there is no
		// ORDER BY, so the order is whatever SQLite returns. An empty table gives an empty list,
		// never null.
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select * from activity where is_deleting == 0", 0);
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_activity");
			final int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("days_of_week");
			final int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("label");
			final int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("room");
			final int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("color_index");
			final int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("start_hour");
			final int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("start_minute");
			final int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("duration_in_minutes");
			final int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("last_alarm_timestamp");
			final int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("reminder_active");
			final int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("reminder_timer_in_minutes");
			final int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("reminder_is_alarm");
			final int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("notification_ringtone_id");
			final int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("alarm_ringtone_id");
			final int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("do_not_disturb");
			final int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("is_deleting");
			// getCount presizes the list; moveToNext starts before the first row, so each row is
			// visited once.
			final List<Activity2> _result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Activity2 _item;
				long _tmpId;
				_tmpId = cursor.getLong(columnIndexOrThrow);
				final String _tmpDaysOfWeek;
				_tmpDaysOfWeek = cursor.getString(columnIndexOrThrow2);
				final String _tmpLabel;
				_tmpLabel = cursor.getString(columnIndexOrThrow3);
				final String _tmpRoom;
				_tmpRoom = cursor.getString(columnIndexOrThrow4);
				final int _tmpPeriodIndex;
				_tmpPeriodIndex = cursor.getInt(columnIndexOrThrow5);
				final int _tmpStartHour;
				_tmpStartHour = cursor.getInt(columnIndexOrThrow6);
				final int _tmpStartMinute;
				_tmpStartMinute = cursor.getInt(columnIndexOrThrow7);
				final int _tmpDuration;
				_tmpDuration = cursor.getInt(columnIndexOrThrow8);
				final long _tmpLastAlarmTimestamp;
				_tmpLastAlarmTimestamp = cursor.getLong(columnIndexOrThrow9);
				final boolean _tmpReminderEnabled;
				final int _tmp;
				_tmp = cursor.getInt(columnIndexOrThrow10);
				_tmpReminderEnabled = _tmp != 0;
				final int _tmpReminderOffset;
				_tmpReminderOffset = cursor.getInt(columnIndexOrThrow11);
				final boolean _tmpReminderAlarm;
				final int _tmp_1;
				_tmp_1 = cursor.getInt(columnIndexOrThrow12);
				_tmpReminderAlarm = _tmp_1 != 0;
				final int _tmpReminderRepeat;
				_tmpReminderRepeat = cursor.getInt(columnIndexOrThrow13);
				final int _tmpReminderFlag;
				_tmpReminderFlag = cursor.getInt(columnIndexOrThrow14);
				final boolean _tmpEnabled;
				final int _tmp_2;
				_tmp_2 = cursor.getInt(columnIndexOrThrow15);
				_tmpEnabled = _tmp_2 != 0;
				final boolean _tmpArchived;
				final int _tmp_3;
				_tmp_3 = cursor.getInt(columnIndexOrThrow16);
				_tmpArchived = _tmp_3 != 0;
				_item = new Activity2(_tmpId, _tmpDaysOfWeek, _tmpLabel, _tmpRoom, _tmpPeriodIndex, _tmpStartHour, _tmpStartMinute, _tmpDuration, _tmpLastAlarmTimestamp, _tmpReminderEnabled, _tmpReminderOffset, _tmpReminderAlarm, _tmpReminderRepeat, _tmpReminderFlag, _tmpEnabled, _tmpArchived);
				_result.add(_item);
			}

			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}

	@Override
	public int update(final Activity2 activity) {
		this.database.beginTransaction();
		try {
			// setTransactionSuccessful() comes after the write, so a throwing write skips it.
			// endTransaction() in finally runs either
			// way.
			final int result = this.updateAdapter.handle(activity) + 0;
			this.database.setTransactionSuccessful();
			return result;
		} finally {
			this.database.endTransaction();
		}
	}
}
