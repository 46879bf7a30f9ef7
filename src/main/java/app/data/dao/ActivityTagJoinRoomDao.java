package app.data.dao;

import java.util.List;

import y.w.c;
import y.w.g;
import y.w.p;
import y.y.a.f.f;

/**
 * Writes rows of the `activity_tag_join` link table between activities and tags.
 */
public final class ActivityTagJoinRoomDao implements ActivityTagDao {
	public final g database;

	public final c insertionAdapter;

	public final p deleteByActivityStatement;

	public final p deleteAllStatement;

	public ActivityTagJoinRoomDao(final g database) {
		this.database = database;
		this.insertionAdapter = new c(database) {
			@Override
			public String b() {
				// OR IGNORE skips a row that breaks a constraint instead of failing. The remaining
				// joins in the same list are still inserted.
				return "INSERT OR IGNORE INTO `activity_tag_join`(`id_activity`,`id_tag`) VALUES (?,?)";
			}

			@Override
			public void d(final f statement, final Object o) {
				final ActivityTagJoin entity = (ActivityTagJoin) o;
				statement.f.bindLong(1, entity.activityId);
				statement.f.bindLong(2, entity.tagId);
			}
		};
		this.deleteByActivityStatement = new p(database) {
			@Override
			public String b() {
				return "delete from activity_tag_join where id_activity = ?";
			}
		};
		this.deleteAllStatement = new p(database) {
			@Override
			public String b() {
				return "delete from activity_tag_join";
			}
		};
	}

	@Override
	public void insert(final List<ActivityTagJoin> joins) {
		this.database.c();
		try {
			// The whole list passes through one e() call between c() and n(). An exception skips
			// n() and still reaches g().
			this.insertionAdapter.e(joins);
			this.database.n();
		} finally {
			this.database.g();
		}
	}
}
