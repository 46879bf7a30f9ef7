/*
 * Reads one part of a TimetableElement's start time, by id: FIRST (0) returns the start hour and
 * SECOND (1) the start minute. An element starting at 14:05 gives 14 for FIRST and 5 for SECOND.
 */
package unnamed;

import app.element.TimetableElement;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SecondaryCountSelector extends Lambda<Integer> implements Function1<TimetableElement, Integer> {
  public static final SecondaryCountSelector FIRST = new SecondaryCountSelector(0);
  public static final SecondaryCountSelector SECOND = new SecondaryCountSelector(1);
  public final int id;

  public SecondaryCountSelector(int i) {
    super(1);
    this.id = i;
  }

  @Override
  public final Integer invoke(TimetableElement obj) {
    int i = this.id;
    if (i == 0) {
      TimetableElement timetableElement = (TimetableElement) obj;
      // A null element throws before getStartHour is called; ids other than 0 and 1 throw a
      // NullPointerException.
      Intrinsics.checkNotNullParameter(timetableElement, "it");
      return Integer.valueOf(timetableElement.getStartHour());
    } else if (i == 1) {
      TimetableElement timetableElement2 = (TimetableElement) obj;
      Intrinsics.checkNotNullParameter(timetableElement2, "it");
      return Integer.valueOf(timetableElement2.getStartMinute());
    } else {
      throw null;
    }
  }
}
