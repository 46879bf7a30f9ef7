/*
 * Maintains the activity_tag_join link table between activities and tags and reads it from both
 * sides. Writes run inside transactions on the shared RoomDatabase and commit only after the
 * statement returns; the two delete statements are acquired before and released after their
 * transaction. getTagsForActivity joins the Tag table to turn links into Tag objects, while
 * getActivitiesForTag returns bare activity ids.
 */
package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ActivityTagJoinRoomDao implements ActivityTagDao {
	public final RoomDatabase database;

	public final EntityInsertionAdapter insertionAdapter;

	public final SharedSQLiteStatement deleteByActivityStatement;

	public final SharedSQLiteStatement deleteAllStatement;

	public ActivityTagJoinRoomDao(final RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter(database) {
			@Override
			public String createQuery() {
				// OR IGNORE: a row that breaks a constraint, such as a repeated pair if the table
				// enforces one, is skipped silently instead of failing the batch.
				return "INSERT OR IGNORE INTO `activity_tag_join`(`id_activity`,`id_tag`) VALUES (?,?)";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final ActivityTagJoin entity = (ActivityTagJoin) o;
				statement.bindLong(1, entity.activityId);
				statement.bindLong(2, entity.tagId);
			}
		};
		this.deleteByActivityStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Removes every link of one activity; the Tag rows themselves are untouched.
				return "delete from activity_tag_join where id_activity = ?";
			}
		};
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "delete from activity_tag_join";
			}
		};
	}

	@Override
	public void insert(final List<ActivityTagJoin> joins) {
		this.database.beginTransaction();
		try {
			// The whole list passes through one insert() call inside the transaction. An exception
			// skips setTransactionSuccessful() and still reaches endTransaction().
			this.insertionAdapter.insert(joins);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	/**
	 * Binds activityId at the only placeholder; an activity with no links deletes zero rows
	 * without error.
	 */
	@Override
	public void deleteByActivity(final long activityId) {
		final SupportSQLiteStatement statement = this.deleteByActivityStatement.acquire();
		this.database.beginTransaction();
		try {
			statement.bindLong(1, activityId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.deleteByActivityStatement.release(statement);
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

	@Override
	public List<Tag> getTagsForActivity(final long activityId) {
		// Inner join: links whose tag row is missing are dropped, and an activity with no links
		// gives an empty list. There is no ORDER BY.
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select Tag.* from Tag inner join activity_tag_join on Tag.id_tag = activity_tag_join.id_tag where activity_tag_join.id_activity = ?", 1);
		sqLiteQuery.bindLong(1, activityId);
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			final int idIndex = cursor.getColumnIndexOrThrow("id_tag");
			final int labelIndex = cursor.getColumnIndexOrThrow("label");
			final List<Tag> _result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				_result.add(new Tag(cursor.getLong(idIndex), cursor.getString(labelIndex)));
			}
			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}

	@Override
	public List<Long> getActivitiesForTag(final long tagId) {
		// Reads column 0, the only column selected. Ids are returned whatever the activity's
		// is_deleting value, since the activity table is not joined.
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select id_activity from activity_tag_join where id_tag = ?", 1);
		sqLiteQuery.bindLong(1, tagId);
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			final List<Long> _result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				_result.add(cursor.getLong(0));
			}
			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}
}
