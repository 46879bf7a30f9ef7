/*
 * Reads the week, element, day and time window filters from the intent and registers itself as
 * UriCollector's callback. It then starts generateBitmaps in the background. When every image URI
 * has arrived, it shares them as PNGs or builds a single PDF and shares that, then finishes. The
 * callback is cleared on destroy only if this instance still holds it.
 */
package com.melrotor.timetable.screens.printable.generation

import android.content.Intent
import android.graphics.BitmapFactory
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
import java.io.FileInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Renders one A4 image per selected week, then shares the images or a PDF made of them.
 */
class GeneratePrintableActivity : BaseActivity(), UriCollector.Callback {

    /**
     * Set in onCreate and read again when the URIs arrive to choose PNG or PDF.
     */
    private lateinit var format: FormatPickerDialog.Format

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_printable)
        // A missing extra makes this cast throw, so callers must always pass a format.
        format = intent.getSerializableExtra("EXTRA_FILE_FORMAT") as FormatPickerDialog.Format
        // Without the extra the list is empty.
        val weekIds = ArrayList((intent.getParcelableArrayListExtra<Week>("EXTRA_ALLOWED_WEEKS") ?: ArrayList()).map { it.weekId })
        val container = findViewById<FrameLayout>(R.id.container)
        // The callback is registered before generation starts, so no result is missed.
        UriCollector.callback = this
        // Weeks are read from the database, so the work starts off the main thread.
        GlobalScope.launch {
            // The default window is 480 to 1080 minutes, that is 08:00 to 18:00.
            generateBitmaps(weekIds, container, format,
                    intent.getStringArrayListExtra("EXTRA_FILTERED_ELEMENTS") ?: ArrayList(),
                    intent.getIntegerArrayListExtra("EXTRA_ALLOWED_DAYS") ?: ArrayList(),
                    intent.getIntExtra("EXTRA_START_MINUTE_OF_THE_DAY", 8 * 60),
                    intent.getIntExtra("EXTRA_END_MINUTE_OF_THE_DAY", 18 * 60))
        }
    }

    override fun onAllUrisCollected(uris: ArrayList<Uri>) {
        // A PDF goes out as one stream; images go out as a list of PNG URIs.
        val share = if (format == FormatPickerDialog.Format.PDF) {
            Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, writePdf(uris))
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        // Lets the receiving app read the FileProvider URIs.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, null))
        finish()
    }

    /**
     * One page per image, in files/images/timetable.pdf: each page shows its image as a
     * Flate-compressed RGB XObject, one pixel per point (written by hand: PdfDocument is native).
     */
    private fun writePdf(uris: ArrayList<Uri>): Uri {
        // Each URI's last path segment must name a file in this folder.
        val folder = File(filesDir, "images")
        val out = ByteArrayOutputStream()
        // Byte position of each object; entry i belongs to object i + 1, and the xref table lists
        // them in this order.
        val offsets = ArrayList<Int>()
        // Objects are numbered in call order starting at 1, so the calls below must follow the
        // numbering the references assume.
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n$body\n".toByteArray())
            // The caller's /Length must equal the stream's byte count.
            if (stream != null) out.write("stream\n".toByteArray() + stream + "\nendstream\n".toByteArray())
            out.write("endobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        // Catalog is object 1 and the page tree object 2; with two images, Kids is [3 0 R 6 0 R].
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${uris.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${uris.size} >>")
        uris.forEachIndexed { index, uri ->
            val bitmap = FileInputStream(File(folder, uri.lastPathSegment!!)).use { BitmapFactory.decodeStream(it) }
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArrayOutputStream()
            // Each pixel is ARGB; write keeps only the low byte, so the shifts emit red, green and
            // blue, and alpha is dropped.
            DeflaterOutputStream(rgb).use { z -> pixels.forEach { z.write(it shr 16); z.write(it shr 8); z.write(it) } }
            // Each image takes three objects: page n, content n + 1 and image n + 2, so index 1
            // gives 6, 7 and 8.
            val n = 3 + 3 * index
            // The page is as many points as the bitmap has pixels, for example 100 by 200.
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            // The cm operator stretches the unit-square image to w by h points.
            val content = "q $w 0 0 $h 0 0 cm /Im Do Q".toByteArray()
            obj("<< /Length ${content.size} >>", content)
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${rgb.size()} >>", rgb.toByteArray())
        }
        // Offset of the xref table, written after startxref below.
        val xref = out.size()
        // Entry 0 is the required free head with generation 65535.
        out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, 'n' and a
        // newline with their spaces.
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        val file = File(folder, "timetable.pdf")
        // Overwrites any earlier timetable.pdf; the whole file is built in memory first.
        file.writeBytes(out.toByteArray())
        // The authority must match a FileProvider declared for this package.
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    }

    override fun onDestroy() {
        // A newer instance may already have registered itself, so only its own registration is
        // cleared.
        if (UriCollector.callback === this) UriCollector.callback = null
        super.onDestroy()
    }
}
