/*
 * Maps a TimetableElement to one part of its start time, by id: FIRST (0) gives the start hour,
 * SECOND (1) the start minute. For an element starting at 9:45, FIRST returns 9 and SECOND returns
 * 45.
 */
package unnamed;

import app.element.TimetableElement;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PrimaryCountSelector extends Lambda<Integer> implements Function1<TimetableElement, Integer> {
  public static final PrimaryCountSelector FIRST = new PrimaryCountSelector(0);
  public static final PrimaryCountSelector SECOND = new PrimaryCountSelector(1);
  public final int id;

  public PrimaryCountSelector(int i) {
    super(1);
    this.id = i;
  }

  @Override
  public final Integer invoke(TimetableElement obj) {
    int i = this.id;
    if (i == 0) {
      TimetableElement timetableElement = (TimetableElement) obj;
      // A null element throws here before any field is read; an id other than 0 or 1 throws a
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
