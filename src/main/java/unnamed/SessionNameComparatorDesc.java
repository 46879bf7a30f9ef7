package unnamed;

import app.stats.StatsData;

import java.util.Comparator;

/**
 * t2's value comes first and t's second, so the argument order is reversed. Elements must be
 * StatsData.StatsEntry.
 */
public final class SessionNameComparatorDesc<T> implements Comparator<T> {
  public final int id;

  public SessionNameComparatorDesc(int i) {
    this.id = i;
  }

  @Override
  public final int compare(T t, T t2) {
    switch (this.id) {
      case 0:
        return d.e.a.b.u(((StatsData.StatsEntry) t2).value, ((StatsData.StatsEntry) t).value);
      case 1:
        return d.e.a.b.u(((StatsData.StatsEntry) t2).value, ((StatsData.StatsEntry) t).value);
      default:
        throw null;
    }
  }
}
