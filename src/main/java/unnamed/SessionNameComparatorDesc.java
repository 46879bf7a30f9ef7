/*
 * Sorts StatsEntry objects by minutes in descending order, since the second argument's minutes
 * come first in compareValues; 15, 60 and 40 minutes sort as 60, 40, 15. Ids 0 and 1 are
 * identical.
 */
package unnamed;

import app.stats.StatsData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SessionNameComparatorDesc<T> implements Comparator<T> {
  public final int id;

  public SessionNameComparatorDesc(int i) {
    this.id = i;
  }

  @Override
  public final int compare(T t, T t2) {
    switch (this.id) {
      case 0:
        return ComparisonsKt.compareValues(((StatsData.StatsEntry) t2).minutes, ((StatsData.StatsEntry) t).minutes);
      case 1:
        return ComparisonsKt.compareValues(((StatsData.StatsEntry) t2).minutes, ((StatsData.StatsEntry) t).minutes);
      default:
        throw null;
    }
  }
}
