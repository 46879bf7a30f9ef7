package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import y.w.b;
import y.w.c;
import y.w.g;
import y.w.i;
import y.w.p;
import y.y.a.f.f;

/**
 * Maps Tag to the `Tag` table. SQLite table names are case-insensitive, so the lowercase `tag` in
 * the queries names the same table.
 */
public final class TagRoomDao implements TagStore {
	public final g database;

	public final c insertionAdapter;

	public final b deletionAdapter;

	public final p deleteAllStatement;

	public TagRoomDao(final g database) {
		this.database = database;
		this.insertionAdapter = new c(database) {
			@Override
			public String b() {
				// An id of 0 becomes NULL through nullif, so new tags do not claim 0 as a key. A
				// nonzero id is used as given, and a clash aborts.
				return "INSERT OR ABORT INTO `Tag`(`id_tag`,`label`) VALUES (nullif(?, 0),?)";
			}

			@Override
			public void d(final f statement, final Object o) {
				final Tag entity = (Tag) o;
				statement.f.bindLong(1, entity.id);
				if (entity.label == null) {
					statement.f.bindNull(2);
				} else {
					statement.f.bindString(2, entity.label);
				}
			}
		};
		this.deletionAdapter = new b(database) {
			@Override
			public String b() {
				return "DELETE FROM `Tag` WHERE `id_tag` = ?";
			}

			@Override
			public void d(final f statement, final Object o) {
				final Tag entity = (Tag) o;
				statement.f.bindLong(1, entity.id);
			}
		};
		this.deleteAllStatement = new p(database) {
			@Override
			public String b() {
				return "delete from tag";
			}
		};
	}

	@Override
	public Tag getByLabel(final String label) {
		// `label = ?` uses SQL equality, under which a NULL operand matches no row.
		final i sqLiteQuery = i.c("select * from tag where label = ?", 1);
		if (label == null) {
			sqLiteQuery.e(1);
		} else {
			sqLiteQuery.f(1, label);
		}
		g _roomDatabase = database;
		final Cursor cursor = _roomDatabase.l(sqLiteQuery, null);
		try {
			final int labelIdIndex = cursor.getColumnIndexOrThrow("id_tag");
			final int labelIndex = cursor.getColumnIndexOrThrow("label");
			final Tag _result;
			// If several tags share a label, only the first row returned is used. No match gives
			// null.
			if (cursor.moveToFirst()) {
				final String _tmpLabel;
				final long _tmpId;
				_tmpId = cursor.getLong(labelIdIndex);
				_tmpLabel = cursor.getString(labelIndex);
				_result = new Tag(_tmpId, _tmpLabel);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.g();
		}
	}

	@Override
	public long insert(final Tag tag) {
		this.database.c();
		try {
			// n() is reached only when g(tag) returns normally.
			final long insertionIndex = this.insertionAdapter.g(tag);
			this.database.n();
			return insertionIndex;
		} finally {
			this.database.g();
		}
	}

	@Override
	public List<Tag> getAll() {
		// Sorted with the column's collation, which by default is SQLite BINARY. Under BINARY,
		// uppercase labels sort before lowercase ones.
		final i sqLiteQuery = i.c("select * from tag order by label", 0);
		final Cursor cursor = this.database.l(sqLiteQuery, null);
		try {
			final int labelIdIndex = cursor.getColumnIndexOrThrow("id_tag");
			final int labelIndex = cursor.getColumnIndexOrThrow("label");
			final List<Tag> _result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				final Tag _item;
				final String _tmpLabel;
				final long _tmpId;
				_tmpId = cursor.getLong(labelIdIndex);
				_tmpLabel = cursor.getString(labelIndex);
				_item = new Tag(_tmpId, _tmpLabel);
				_result.add(_item);
			}

			return _result;
		} finally {
			cursor.close();
			sqLiteQuery.g();
		}
	}
}
