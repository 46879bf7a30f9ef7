/*
 * Compares two Strings in natural ascending order for ids 0 and 1, with compareValues placing null
 * before any non-null value; other ids throw a NullPointerException.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class StringSortComparator<T> implements Comparator<T> {
  public final int id;

  public StringSortComparator(int i) {
    this.id = i;
  }

  @Override
  public final int compare(T t, T t2) {
    switch (this.id) {
      case 0:
        return ComparisonsKt.compareValues((String) t, (String) t2);
      case 1:
        return ComparisonsKt.compareValues((String) t, (String) t2);
      default:
        throw null;
    }
  }
}
