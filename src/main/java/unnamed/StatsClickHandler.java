/*
 * Handles the filter buttons of the statistics screen, by id: 0 opens a day picker, 1 a week
 * picker, 2 a picker of element labels or tag labels. Each dialog is seeded from the StatsActivity
 * view model's current selection, and the activity is added to its listeners so it receives the
 * user's choice. Any other id throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.element.TimetableElement;
import app.data.dao.Tag;
import app.ui.base.ListenerFragment;
import app.daypicker.DayPickerDialog;
import app.stats.StatsData;
import app.stats.StatsFilter;
import app.core.timetable.screens.elements.picker.ElementPickerDialog;
import app.ui.weekpicker.WeekPickerDialog;

import com.melrotor.timetable.screens.stats.StatsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StatsClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
  public final int id;
  public final Object activity;

  public StatsClickHandler(int i, Object obj) {
    super(1);
    this.id = i;
    this.activity = obj;
  }

  @Override
  public final Unit invoke(View obj) {
    Unit unit = Unit.INSTANCE;
    int i = this.id;
    if (i == 0) {
      View view = (View) obj;
      DayPickerDialog newInstance = DayPickerDialog.newInstance(StatsActivity.getViewModel((StatsActivity) this.activity).getDays());
      newInstance.listeners.add((StatsActivity) this.activity);
      FragmentManager fragmentManager = ((StatsActivity) this.activity).getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      newInstance.show(fragmentManager);
      return unit;
    } else if (i == 1) {
      View view2 = (View) obj;
      ArrayList arrayList = new ArrayList();
      // The week picker gets a fresh ArrayList filled from the view model's array of all weeks, so
      // the list it holds is separate from that array.
      Collections.addAll(arrayList, StatsActivity.getViewModel((StatsActivity) this.activity).getAllWeeks());
      WeekPickerDialog newInstance2 = WeekPickerDialog.newInstance(arrayList, StatsActivity.getViewModel((StatsActivity) this.activity).getSelectedWeeks());
      newInstance2.listeners.add((StatsActivity) this.activity);
      FragmentManager fragmentManager2 = ((StatsActivity) this.activity).getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager2, "supportFragmentManager");
      newInstance2.show(fragmentManager2);
      return unit;
    } else if (i == 2) {
      View view3 = (View) obj;
      StatsData viewModel = StatsActivity.getViewModel((StatsActivity) this.activity);
      ArrayList arrayList2 = new ArrayList();
      // The branch follows the enum's declaration order: ordinal 0 lists element labels and
      // ordinal 1 lists tag labels, so reordering that enum changes which list is built.
      int ordinal = viewModel.getFilters().getBasedOn().ordinal();
      List list;
      if (ordinal == 0) {
        Iterable<TimetableElement> list2 = viewModel.elements;
        // collectionSizeOrDefault uses the source's size as the initial capacity when it is a
        // Collection, and 10 otherwise.
        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
        Iterator<TimetableElement> it = list2.iterator();
        while (it.hasNext()) {
          arrayList3.add(it.next().getLabel());
        }
        HashSet hashSet = new HashSet();
        ArrayList arrayList4 = new ArrayList();
        for (Object t : arrayList3) {
          // HashSet.add returns false for a label already seen, so duplicates are dropped and each
          // first occurrence keeps its place; labels Math, Art, Math become Math, Art, which the
          // sort below turns into Art, Math.
          if (hashSet.add((String) t)) {
            arrayList4.add(t);
          }
        }
        list = CollectionsKt.sortedWith(arrayList4, new StringSortComparator(0));
      } else if (ordinal == 1) {
        Iterable<TimetableElement> list3 = viewModel.elements;
        ArrayList arrayList5 = new ArrayList();
        Iterator<TimetableElement> it2 = list3.iterator();
        while (it2.hasNext()) {
          // The tags of all elements are flattened into one list before their labels are taken, so
          // a tag shared by several elements is collected once per element and deduplicated below.
          CollectionsKt.addAll(arrayList5, it2.next().getTags());
        }
        ArrayList arrayList6 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList5, 10));
        Iterator it3 = arrayList5.iterator();
        while (it3.hasNext()) {
          arrayList6.add(((Tag) it3.next()).label);
        }
        HashSet hashSet2 = new HashSet();
        ArrayList arrayList7 = new ArrayList();
        for (Object t2 : arrayList6) {
          if (hashSet2.add((String) t2)) {
            arrayList7.add(t2);
          }
        }
        list = CollectionsKt.sortedWith(arrayList7, new StringSortComparator(1));
      } else {
        // Any other enum value reaching this point throws NoWhenBranchMatchedException instead of
        // opening a dialog.
        throw new NoWhenBranchMatchedException();
      }
      arrayList2.addAll(list);
      StatsFilter filter = StatsActivity.getViewModel((StatsActivity) this.activity).getFilters();
      Objects.requireNonNull(filter);
      // The selected tags are copied into a new ArrayList, so the list the dialog receives is
      // separate from the filter's own list.
      ListenerFragment newInstance3 = ElementPickerDialog.newInstance(arrayList2, new ArrayList(Collections.unmodifiableList(filter.getSelectedTags())));
      newInstance3.listeners.add((StatsActivity) this.activity);
      FragmentManager fragmentManager3 = ((StatsActivity) this.activity).getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager3, "supportFragmentManager");
      Intrinsics.checkNotNullParameter(fragmentManager3, "fragmentManager");
      FragmentTransaction transaction = fragmentManager3.beginTransaction();
      // The dialog is added with tag "FragmentElementPicker" instead of show(), so it has no
      // parent view and can be found later by that tag.
      transaction.add(newInstance3, "FragmentElementPicker");
      transaction.commit();
      return unit;
    } else {
      throw null;
    }
  }
}
