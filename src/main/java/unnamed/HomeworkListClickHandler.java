/*
 * Forwards a click on a homework row to every listener registered on a HomeworkAdapter: id 0
 * reports that the homework's done state was toggled, id 1 reports a plain click. The handler
 * keeps the adapter and the row's view holder and finds the homework through the holder's adapter
 * position at the moment of the click. The clicked View itself is not used, and any other id
 * throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.data.preference.Homework;
import app.homework.list.HomeworkAdapter;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HomeworkListClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
  public final int id;
  public final Object adapter;
  /**
   * Supplies the position used to index the adapter's homework list, so it must be a holder of
   * this same adapter.
   */
  public final Object viewHolder;

  public HomeworkListClickHandler(int i, Object obj, Object obj2) {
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
      Iterable listeners = ((HomeworkAdapter) this.adapter).getListeners();
      Intrinsics.checkNotNullExpressionValue(listeners, "getListeners()");
      Iterator<HomeworkAdapter.Listener> it = ((Iterable<HomeworkAdapter.Listener>) listeners).iterator();
      // With no listeners the loop body never runs, so the homework list is not read at all.
      while (it.hasNext()) {
        HomeworkAdapter.Listener listener = it.next();
        // The homework is fetched again for each listener, using the adapter position at click time
        // rather than when this handler was built.
        Object homework = ((HomeworkAdapter) this.adapter).getHomeworks().get(((HomeworkAdapter.HomeworkViewHolder) this.viewHolder).getAdapterPosition());
        Intrinsics.checkNotNullExpressionValue(homework, "homework[viewHolder.adapterPosition]");
        // If the list holds null at that position, the check above throws before any listener is
        // called.
        listener.onHomeworkDoneToggled((Homework) homework);
      }
      return unit;
    } else if (i == 1) {
      View view2 = (View) obj;
      Iterable listeners2 = ((HomeworkAdapter) this.adapter).getListeners();
      Intrinsics.checkNotNullExpressionValue(listeners2, "getListeners()");
      Iterator<HomeworkAdapter.Listener> it2 = ((Iterable<HomeworkAdapter.Listener>) listeners2).iterator();
      while (it2.hasNext()) {
        HomeworkAdapter.Listener listener2 = it2.next();
        Object homework2 = ((HomeworkAdapter) this.adapter).getHomeworks().get(((HomeworkAdapter.HomeworkViewHolder) this.viewHolder).getAdapterPosition());
        Intrinsics.checkNotNullExpressionValue(homework2, "homework[viewHolder.adapterPosition]");
        listener2.onHomeworkClicked((Homework) homework2);
      }
      return unit;
    } else {
      throw null;
    }
  }
}
