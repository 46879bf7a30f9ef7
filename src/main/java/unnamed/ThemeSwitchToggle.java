/*
 * Flips a CompoundButton's checked state when a menu item is clicked; ids 0 and 1 do the same, id
 * 1 also failing fast if the button is null, and any other id throws a NullPointerException.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeSwitchToggle implements MenuItem.OnMenuItemClickListener {
  public final int id;
  public final Object target;

  public ThemeSwitchToggle(int i, Object obj) {
    this.id = i;
    this.target = obj;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    switch (this.id) {
      case 0:
        CompoundButton compoundButton = (CompoundButton) this.target;
        compoundButton.setChecked(!compoundButton.isChecked());
        // Returning true marks the menu click as handled, so no further handling runs for that
        // item.
        return true;
      case 1:
        CompoundButton compoundButton2 = (CompoundButton) this.target;
        Intrinsics.checkNotNullExpressionValue(compoundButton2, "switchDarkTheme");
        CompoundButton compoundButton3 = (CompoundButton) this.target;
        Intrinsics.checkNotNullExpressionValue(compoundButton3, "switchDarkTheme");
        compoundButton2.setChecked(!compoundButton3.isChecked());
        return true;
      default:
        throw null;
    }
  }
}
