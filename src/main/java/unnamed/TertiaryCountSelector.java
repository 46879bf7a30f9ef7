/*
 * Returns the start hour (FIRST, id 0) or the start minute (SECOND, id 1) of a TimetableElement;
 * an element at 8:30 yields 8 and 30 respectively.
 */
package unnamed;

import app.element.TimetableElement;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TertiaryCountSelector extends Lambda<Integer> implements Function1<TimetableElement, Integer> {
  public static final TertiaryCountSelector FIRST = new TertiaryCountSelector(0);
  public static final TertiaryCountSelector SECOND = new TertiaryCountSelector(1);
  public final int id;

  public TertiaryCountSelector(int i) {
    super(1);
    this.id = i;
  }

  @Override
  public final Integer invoke(TimetableElement obj) {
    int i = this.id;
    if (i == 0) {
      TimetableElement timetableElement = (TimetableElement) obj;
      // A null element fails this check before any getter runs; any id besides 0 and 1 throws a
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
