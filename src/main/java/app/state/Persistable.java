/*
 * A Parcelable contract, so deleted elements can travel in intents and bundles, with a display
 * name and an editable flag for showing them.
 */
package app.state;

import android.content.Context;
import android.os.Parcelable;

import com.melrotor.timetable.database.TimetableDatabase;

/**
 * An element the edit screens return as deleted: saveTo makes the deletion final, restoreFrom
 * undoes it.
 */
public interface Persistable extends Parcelable {
    void saveTo(TimetableDatabase database);

    void restoreFrom(TimetableDatabase database);

    String getDisplayName(Context context);

    boolean isEditable();
}
