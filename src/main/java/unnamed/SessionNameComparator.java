/*
 * Orders StatsEntry objects by their minutes field, largest first, because t2 is compared with t;
 * entries of 30 and 90 minutes sort as 90 then 30. Ids 0 and 1 behave the same, and any other id
 * throws.
 */
package unnamed;

import app.stats.StatsData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SessionNameComparator<T> implements Comparator<T> {
  public final int id;

  public SessionNameComparator(int i) {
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
