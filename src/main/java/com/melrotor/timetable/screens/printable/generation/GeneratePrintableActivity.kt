package com.melrotor.timetable.screens.printable.generation

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import app.data.join.Week
import app.printable.configuration.format.FormatPickerDialog
import app.printable.generation.UriCollector
import app.printable.generation.generateBitmaps
import app.timetable.alarm.BaseActivity
import com.melrotor.timetable.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * Renders one A4 image per selected week, then shares the images or a PDF made of them.
 */
class GeneratePrintableActivity : BaseActivity(), UriCollector.Callback {

    private lateinit var format: FormatPickerDialog.Format

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_printable)
        format = intent.getSerializableExtra("EXTRA_FILE_FORMAT") as FormatPickerDialog.Format
        val weekIds = ArrayList((intent.getParcelableArrayListExtra<Week>("EXTRA_ALLOWED_WEEKS") ?: ArrayList()).map { it.weekId })
        val container = findViewById<FrameLayout>(R.id.container)
        UriCollector.callback = this
        // Weeks are read from the database, so the work starts off the main thread.
        GlobalScope.launch {
            generateBitmaps(weekIds, container, format,
                    intent.getStringArrayListExtra("EXTRA_FILTERED_ELEMENTS") ?: ArrayList(),
                    intent.getIntegerArrayListExtra("EXTRA_ALLOWED_DAYS") ?: ArrayList(),
                    intent.getIntExtra("EXTRA_START_MINUTE_OF_THE_DAY", 8 * 60),
                    intent.getIntExtra("EXTRA_END_MINUTE_OF_THE_DAY", 18 * 60))
        }
    }

    override fun onAllUrisCollected(uris: ArrayList<Uri>) {
        val share = if (format == FormatPickerDialog.Format.PDF) {
            Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, writePdf(uris))
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, null))
        finish()
    }

    /**
     * One page per image, in files/images/timetable.pdf.
     */
    private fun writePdf(uris: ArrayList<Uri>): Uri {
        val folder = File(filesDir, "images")
        val document = PdfDocument()
        uris.forEachIndexed { index, uri ->
            val bitmap = BitmapFactory.decodeFile(File(folder, uri.lastPathSegment!!).path)
            val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create())
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
        }
        val file = File(folder, "timetable.pdf")
        FileOutputStream(file).use { document.writeTo(it) }
        document.close()
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    }

    override fun onDestroy() {
        if (UriCollector.callback === this) UriCollector.callback = null
        super.onDestroy()
    }
}
