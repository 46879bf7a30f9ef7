/*
 * Toggles one checkbox inside a stored root view each time this listener's view is clicked, with
 * id choosing the checkbox: 0 room, 1 tags, 2 color, 3 reminder, 4 duration, 5 do not disturb, 6
 * label. The root view is kept untyped and cast to View only at click time, so each lookup runs
 * against the view's children as they are at that moment. Any other id makes onClick throw a
 * NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.melrotor.timetable.R;

import kotlin.jvm.internal.Intrinsics;

public final class CheckboxToggleListener implements View.OnClickListener {
  /**
   * Selects which checkbox to flip; it is fixed at construction and only 0 to 6 are handled.
   */
  public final int id;
  /**
   * Must be a View that contains the checkbox for id, otherwise the cast or the non-null check in
   * onClick fails on the first click.
   */
  public final Object rootView;

  public CheckboxToggleListener(int i, Object obj) {
    this.id = i;
    this.rootView = obj;
  }

  @Override
  public final void onClick(View view) {
    switch (this.id) {
      case 0:
        View view2 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view2, "view");
        CheckBox checkBox = view2.findViewById(R.id.checkbox_room);
        // Throws if this view has no checkbox_room, which happens when the listener is attached to
        // a layout without that control.
        Intrinsics.checkNotNullExpressionValue(checkBox, "view.checkbox_room");
        View view3 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view3, "view");
        CheckBox checkBox2 = view3.findViewById(R.id.checkbox_room);
        Intrinsics.checkNotNullExpressionValue(checkBox2, "view.checkbox_room");
        // setChecked with a changed state fires any OnCheckedChangeListener on the box, just as a
        // direct tap on it would.
        checkBox.setChecked(!checkBox2.isChecked());
        return;
      case 1:
        View view4 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view4, "view");
        CheckBox checkBox3 = view4.findViewById(R.id.checkbox_tags);
        Intrinsics.checkNotNullExpressionValue(checkBox3, "view.checkbox_tags");
        View view5 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view5, "view");
        CheckBox checkBox4 = view5.findViewById(R.id.checkbox_tags);
        Intrinsics.checkNotNullExpressionValue(checkBox4, "view.checkbox_tags");
        // Same inversion as case 0, applied to the tags checkbox.
        checkBox3.setChecked(!checkBox4.isChecked());
        return;
      case 2:
        View view6 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view6, "view");
        CheckBox checkBox5 = view6.findViewById(R.id.checkbox_color);
        Intrinsics.checkNotNullExpressionValue(checkBox5, "view.checkbox_color");
        View view7 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view7, "view");
        CheckBox checkBox6 = view7.findViewById(R.id.checkbox_color);
        Intrinsics.checkNotNullExpressionValue(checkBox6, "view.checkbox_color");
        checkBox5.setChecked(!checkBox6.isChecked());
        return;
      case 3:
        View view8 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view8, "view");
        CheckBox checkBox7 = view8.findViewById(R.id.checkbox_reminder);
        Intrinsics.checkNotNullExpressionValue(checkBox7, "view.checkbox_reminder");
        View view9 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view9, "view");
        CheckBox checkBox8 = view9.findViewById(R.id.checkbox_reminder);
        Intrinsics.checkNotNullExpressionValue(checkBox8, "view.checkbox_reminder");
        checkBox7.setChecked(!checkBox8.isChecked());
        return;
      case 4:
        View view10 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view10, "view");
        CheckBox checkBox9 = view10.findViewById(R.id.checkbox_duration);
        Intrinsics.checkNotNullExpressionValue(checkBox9, "view.checkbox_duration");
        View view11 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view11, "view");
        CheckBox checkBox10 = view11.findViewById(R.id.checkbox_duration);
        Intrinsics.checkNotNullExpressionValue(checkBox10, "view.checkbox_duration");
        checkBox9.setChecked(!checkBox10.isChecked());
        return;
      case 5:
        View view12 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view12, "view");
        CheckBox checkBox11 = view12.findViewById(R.id.checkbox_do_not_disturb);
        Intrinsics.checkNotNullExpressionValue(checkBox11, "view.checkbox_do_not_disturb");
        View view13 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view13, "view");
        CheckBox checkBox12 = view13.findViewById(R.id.checkbox_do_not_disturb);
        Intrinsics.checkNotNullExpressionValue(checkBox12, "view.checkbox_do_not_disturb");
        checkBox11.setChecked(!checkBox12.isChecked());
        return;
      case 6:
        View view14 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view14, "view");
        CheckBox checkBox13 = view14.findViewById(R.id.checkbox_label);
        Intrinsics.checkNotNullExpressionValue(checkBox13, "view.checkbox_label");
        View view15 = (View) this.rootView;
        Intrinsics.checkNotNullExpressionValue(view15, "view");
        CheckBox checkBox14 = view15.findViewById(R.id.checkbox_label);
        Intrinsics.checkNotNullExpressionValue(checkBox14, "view.checkbox_label");
        checkBox13.setChecked(!checkBox14.isChecked());
        return;
      // Ids outside 0 to 6 end in throw null, which raises a NullPointerException.
      default:
        throw null;
    }
  }
}
