/*
 * Handles the two buttons of the import and export screen, by id: 0 lets the user pick a backup
 * file to import, 1 exports data for premium users and asks everyone else to upgrade. The picked
 * file comes back to ImportExportActivity under REQUEST_CODE, so that activity must handle that
 * code. Any other id throws a NullPointerException.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.backup.ExportCoroutineKt;
import app.premium.PremiumPromptDialog;

import com.melrotor.timetable.TimetableApplication;
import com.melrotor.timetable.screens.export_import.ImportExportActivity;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImportExportClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
  public final int id;
  public final Object activity;

  public ImportExportClickHandler(int i, Object obj) {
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
      ImportExportActivity importExportActivity = (ImportExportActivity) this.activity;
      Objects.requireNonNull(importExportActivity);
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      // Filtering on application/octet-stream offers generic binary files; the chooser is given an
      // empty title.
      intent.setType("application/octet-stream");
      importExportActivity.startActivityForResult(Intent.createChooser(intent, ""), ImportExportActivity.REQUEST_CODE);
      return unit;
    } else if (i == 1) {
      View view2 = (View) obj;
      Application application = ((ImportExportActivity) this.activity).getApplication();
      // An Application that is not a TimetableApplication is treated as non-premium, so the
      // upgrade prompt is shown instead of exporting.
      if (!(application instanceof TimetableApplication)) {
        application = null;
      }
      TimetableApplication timetableApplication = (TimetableApplication) application;
      if (timetableApplication == null || !timetableApplication.isPremium()) {
        PremiumPromptDialog newInstance = PremiumPromptDialog.newInstance((ImportExportActivity) this.activity);
        FragmentManager fragmentManager = ((ImportExportActivity) this.activity).getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        newInstance.show(fragmentManager);
      } else {
        ImportExportActivity importExportActivity2 = (ImportExportActivity) this.activity;
        Objects.requireNonNull(importExportActivity2);
        // The export runs on a new plain thread, so the click handler returns at once and the UI
        // thread is not blocked; each click that reaches here starts its own export.
        new Thread(() -> ExportCoroutineKt.doTheExport(importExportActivity2)).start();
      }
      return unit;
    } else {
      throw null;
    }
  }
}
