/*
 * Runs one of two actions for the contribute screen, picked by id: 0 hides the content and starts
 * an ad load, 1 opens an email draft about translations; any other id throws a
 * NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import d.a.a.ads.AdManager;

import com.melrotor.timetable.screens.ContributeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContributeEmailAction extends Lambda<Unit> implements Function0<Unit> {
  public final int id;
  public final Object activity;

  public ContributeEmailAction(int i, Object obj) {
    super(0);
    this.id = i;
    this.activity = obj;
  }

  @Override
  public final Unit invoke() {
    Unit unit = Unit.INSTANCE;
    int i = this.id;
    if (i == 0) {
      ContributeActivity contributeActivity = (ContributeActivity) this.activity;
      // Content is hidden before the ad load starts; when the ad provider is null the load is
      // skipped and the content stays hidden.
      contributeActivity.setContentVisible(false);
      ContributeActivity contributeActivity2 = (ContributeActivity) this.activity;
      AdManager adManager = contributeActivity2.getAdProvider();
      if (adManager != null) {
        adManager.load(contributeActivity2);
      }
      return unit;
    } else if (i == 1) {
      // ACTION_SENDTO with a mailto URI limits the handlers to email apps; if none is installed,
      // startActivity throws ActivityNotFoundException.
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "translations@app.example", null));
      intent.putExtra(Intent.EXTRA_SUBJECT, "Help to translate Timetable");
      ((ContributeActivity) this.activity).startActivity(intent);
      return unit;
    } else {
      throw null;
    }
  }
}
