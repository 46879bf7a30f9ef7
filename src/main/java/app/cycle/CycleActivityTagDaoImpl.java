package app.cycle;

import java.util.List;

import y.w.c;
import y.w.g;
import y.w.p;
import y.y.a.f.f;

/**
 * Stores links between cycle activities and tags as rows of cycle_activity_tag_join, one row per
 * pair of activity id and tag id.
 */
public final class CycleActivityTagDaoImpl implements CycleActivityTagDao {
  public final g __db;

  public final c __insertionAdapterOfCycleActivityJoinTag;

  public final p __preparedStmtOfDeleteByActivity;

  public final p __preparedStmtOfDeleteAll;

  public CycleActivityTagDaoImpl(g __db) {
    this.__db = __db;
    this.__insertionAdapterOfCycleActivityJoinTag = new c(__db) {
      @Override
      public String b() {
        // With OR IGNORE, a row that breaks a table constraint is skipped without an error, and
        // the other rows of the batch still go in.
        return "INSERT OR IGNORE INTO `cycle_activity_tag_join`(`id_cycle_activity`,`id_tag`) VALUES (?,?)";
      }

      @Override
      public void d(f stmt, Object object) {
        final CycleActivityJoinTag value = (CycleActivityJoinTag) object;
        stmt.f.bindLong(1, value.cycleActivityId);
        stmt.f.bindLong(2, value.tagId);
      }
    };
    this.__preparedStmtOfDeleteByActivity = new p(__db) {
      @Override
      public String b() {
        final String _query = "delete from cycle_activity_tag_join where id_cycle_activity = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new p(__db) {
      @Override
      public String b() {
        final String _query = "delete from cycle_activity_tag_join";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<CycleActivityJoinTag> joins) {
    __db.c();
    try {
      __insertionAdapterOfCycleActivityJoinTag.e(joins);
      __db.n();
    } finally {
      // Runs even if e() or n() throws, so every c() here is followed by g().
      __db.g();
    }
  }
}
