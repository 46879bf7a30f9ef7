/*
 * Stores Tag rows, an id and a label, in the Tag table using the same Room pattern as the activity
 * DAO. Adapters bind by position, writes commit inside a transaction only after the statement
 * returns, and reads close the cursor and release the query in finally. Tags can be looked up by
 * label or listed sorted by label.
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

public final class TagRoomDao implements TagStore {
	public final RoomDatabase database;

	public final EntityInsertionAdapter insertionAdapter;

	public final EntityDeletionOrUpdateAdapter deletionAdapter;

	public final SharedSQLiteStatement deleteAllStatement;

	public TagRoomDao(final RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) sends id 0 as NULL, so SQLite picks the key when id_tag is an
				// integer primary key; a clash with an existing id or another constraint aborts
				// with an exception.
				return "INSERT OR ABORT INTO `Tag`(`id_tag`,`label`) VALUES (nullif(?, 0),?)";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final Tag entity = (Tag) o;
				statement.bindLong(1, entity.id);
				if (entity.label == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.label);
				}
			}
		};
		this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `Tag` WHERE `id_tag` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object o) {
				final Tag entity = (Tag) o;
				statement.bindLong(1, entity.id);
			}
		};
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// tag and Tag name the same table because SQLite identifiers are case-insensitive.
				return "delete from tag";
			}
		};
	}

	@Override
	public Tag getByLabel(final String label) {
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select * from tag where label = ?", 1);
		// A null label binds NULL, and label = NULL is never true in SQL, so a null argument
		// always returns null even if a stored tag has a null label.
		if (label == null) {
			sqLiteQuery.bindNull(1);
		} else {
			sqLiteQuery.bindString(1, label);
		}
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			final int idIndex = cursor.getColumnIndexOrThrow("id_tag");
			final int labelIndex = cursor.getColumnIndexOrThrow("label");
			final Tag _result;
			// Only the first matching row is read; no match yields null.
			if (cursor.moveToFirst()) {
				final String _tmpLabel;
				final long _tmpId;
				_tmpId = cursor.getLong(idIndex);
				_tmpLabel = cursor.getString(labelIndex);
				_result = new Tag(_tmpId, _tmpLabel);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}

	/**
	 * Returns the rowid of the new row; it is not written back into the passed Tag here, so
	 * callers inserting id 0 must use this value.
	 */
	@Override
	public long insert(final Tag tag) {
		this.database.beginTransaction();
		try {
			// setTransactionSuccessful() is reached only when insertAndReturnId(tag) returns normally.
			final long insertionIndex = this.insertionAdapter.insertAndReturnId(tag);
			this.database.setTransactionSuccessful();
			return insertionIndex;
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public List<Tag> getAll() {
		// Sorted by label using the column's collation; an empty table gives an empty list.
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("select * from tag order by label", 0);
		final Cursor cursor = this.database.query(sqLiteQuery, null);
		try {
			final int idIndex = cursor.getColumnIndexOrThrow("id_tag");
			final int labelIndex = cursor.getColumnIndexOrThrow("label");
			final List<Tag> _result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Tag _item;
				final String _tmpLabel;
				final long _tmpId;
				_tmpId = cursor.getLong(idIndex);
				_tmpLabel = cursor.getString(labelIndex);
				_item = new Tag(_tmpId, _tmpLabel);
				_result.add(_item);
			}

			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}

	/**
	 * One transaction covers the whole list, so one aborted insert discards all of them; no ids
	 * are returned.
	 */
	@Override
	public void insert(final List<Tag> tags) {
		this.database.beginTransaction();
		try {
			this.insertionAdapter.insert(tags);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	/**
	 * Deletes by tag.id alone; the label is ignored, and an id with no row changes nothing.
	 */
	@Override
	public void delete(final Tag tag) {
		this.database.beginTransaction();
		try {
			this.deletionAdapter.handle(tag);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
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
}
