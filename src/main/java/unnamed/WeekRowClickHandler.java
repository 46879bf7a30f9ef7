/*
 * One Function1 class carries both click actions of a week row and picks one by the id fixed at
 * construction. The adapter and view holder are held as Object and cast to WeekListAdapter and its
 * WeekViewHolder on every call, so a wrong type shows up only when the row is clicked.
 */
package unnamed;

import android.view.View;

import app.week.list.WeekListAdapter;
import app.data.join.Week;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Click action for a week row: id 0 edits the holder's week, and id 1 deletes the week at the
 * holder's position, through the adapter's controller.
 */
public final class WeekRowClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
  public final int id;
  public final Object adapter;
  public final Object viewHolder;

  public WeekRowClickHandler(int i, Object obj, Object obj2) {
    super(1);
    this.id = i;
    this.adapter = obj;
    this.viewHolder = obj2;
  }

  @Override
  public final Unit invoke(View obj) {
    Unit unit = Unit.INSTANCE;
    int i = this.id;
    if (i == 0) {
      View view = (View) obj;
      Week week = ((WeekListAdapter.WeekViewHolder) this.viewHolder).week;
      // When the holder has no week, the click is ignored.
      if (week != null) {
        ((WeekListAdapter) this.adapter).getController().editWeek(week);
      }
      return unit;
    } else if (i == 1) {
      View view2 = (View) obj;
      ((WeekListAdapter) this.adapter).getController().deleteWeek(((WeekListAdapter.WeekViewHolder) this.viewHolder).getAdapterPosition());
      return unit;
    } else {
      throw null;
    }
  }
}
