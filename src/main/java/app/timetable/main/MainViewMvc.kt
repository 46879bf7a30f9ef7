/*
 * View contract the main activity relies on for the undo snackbar container and for the refresh on
 * resume.
 */
package app.timetable.main

import android.content.Context
import android.view.View

interface MainViewMvc {

    val snackBarContainer: View?

    fun refreshOnResume(context: Context)

}
