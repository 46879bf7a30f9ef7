/*
 * Renders one week into an A4-sized bitmap and saves it as a PNG in app storage. The constructor
 * adds a PrintWeekView to the given container, measures it, allocates the bitmap, sets the week
 * label and posts a WeekLayoutTask. When the view later calls onAction, the renderer draws, writes
 * the file and passes a FileProvider URI to its listener.
 */
package app.printable.generation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import app.data.join.Week
import app.element.TimetableElement
import app.printable.configuration.format.FormatPickerDialog
import app.timetable.print.week.view.PrintWeekView
import app.timetable.print.week.view.WeekLayoutTask
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.io.File
import java.io.FileOutputStream

class BitmapRenderer(
    private val activity: Activity,
    private val listener: Listener,
    rootView: View, private val week: Week,
    fileFormat: FormatPickerDialog.Format,
    filteredElements: ArrayList<String>,
    allowedDays: ArrayList<Int>,
    startMinute: Int,
    endMinute: Int
) : PrintWeekView.ActionListener {

    private val rootView: View
    private val bitmap: Bitmap

    interface Listener {
        fun onImageSaved(uri: Uri)
    }

    init {
        val layoutInflater = LayoutInflater.from(rootView.context)
        // The caller must pass a ViewGroup; any other view makes this cast throw.
        val itemContainer: ViewGroup = rootView as ViewGroup
        val factory = ViewHolderFactory(layoutInflater)
        val view = PrintWeekView(this, layoutInflater, itemContainer, factory, filteredElements, allowedDays, startMinute, endMinute)
        this.rootView = view.rootView
        itemContainer.addView(this.rootView)
        // UNSPECIFIED lets the view take its natural size in both directions.
        this.rootView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // Resource dimensions are in pixels and are truncated to whole pixels.
        bitmap = Bitmap.createBitmap(
            activity.resources.getDimension(R.dimen.a4_sheet_width).toInt(),
            activity.resources.getDimension(R.dimen.a4_sheet_height).toInt(),
            Bitmap.Config.ARGB_8888
        )

        val elements = ArrayList<TimetableElement>()

        with(view.rootView) {
            findViewById<TextView>(R.id.week_label).text = week.label
            post(WeekLayoutTask(view, elements, week))
        }
    }

    override fun onAction() {
            // Drawing is posted so it runs after layout work already queued on the view.
            rootView.post {
                val canvas = Canvas(bitmap)
                with(canvas) {
                    // A new ARGB_8888 bitmap is transparent, so it is filled with white first.
                    drawColor(Color.WHITE)
                    rootView.draw(this)
                }

                // A label such as "A/B.1" becomes "A_B1.png"; slashes would otherwise be read as
                // folders. Weeks whose cleaned labels match write to the same file, and the later
                // one overwrites it.
                val imageName: String = week.label.replace("/", "_").replace(".", "") + ".png"

                // mkdir returns false when the folder already exists, and the result is ignored.
                val folder = File(activity.filesDir, "images").apply {
                    mkdir()
                }
                val imageFile = File(folder, imageName).apply {
                    createNewFile()

                    if (exists()) {
                        FileOutputStream(this).use { fileOutputStream ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        }
                    }

                    if (exists()) {
                        canRead()
                    }
                }

                // getUriForFile throws unless a FileProvider with this authority is declared for
                // the app and covers this folder.
                val imageUri: Uri = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.fileprovider",
                    imageFile
                )

                listener.onImageSaved(imageUri)
        }
    }
}
