/*
 * Reads a backup file named by the launching intent's URI, decrypts it with AesDecryptor into a
 * JSONObject, and replaces the stored timetable with it once the user confirms. onCreate reads the
 * file first through dispatchImport, which checks its first line to pick either one encrypted
 * block or a multipart file whose decrypted parts are merged into the shared jsonObject field.
 * Confirming leads to onReplaceExisting and startImport, which parses the JSON with DataImporter
 * on the main thread, then writes its lists to the database in a background coroutine and returns
 * to MainActivity. Failures show an error dialog that finishes the activity when dismissed.
 */
package com.melrotor.timetable.screens.export_import

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.crypto.AesDecryptor
import app.timetable.alarm.BaseActivity
import app.backup.ImportClickListener
import app.backup.DataImporter as Importer
import app.util.setDebouncedClickListener
import app.timetable.core.ui.dialogs.ImportDialog
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.screens.MainActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

class ImportActivity : BaseActivity(), ImportDialog.ImportListener {

    /**
     * Set by readJsonFile or readMultipartFile during onCreate and read by startImport, so
     * startImport must run only after one of them has assigned it.
     */
    private lateinit var jsonObject: JSONObject

    override fun onReplaceExisting() {
        startImport()
    }

    override fun onImportFailed() {
        showErrorDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The file is read before the layout is inflated, so on failure the activity returns
        // without content and only the error dialog is shown.
        try {
            dispatchImport(intent.data)
        } catch (e : Exception) {
            Log.e("a", "ImportActivity : error", e)
            showErrorDialog()
            return
        }

        setContentView(R.layout.activity_import_database)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // ImportClickListener receives this activity, which implements
        // ImportDialog.ImportListener.
        findViewById<MaterialButton>(R.id.button_replace_existing_timetable).setDebouncedClickListener(
            listener = ImportClickListener(this)
        )

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun startImport() {
        // These views are not restored on failure, because the error dialog finishes the activity.
        findViewById<LinearLayout>(R.id.content).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        GlobalScope.launch (Dispatchers.Main ) {
            val data = jsonObject
            // ret is true only when importFromJson returns without throwing; the parsed lists are
            // then read from Importer's properties below.
            val ret = try {
                Importer.importFromJson(data)
                true
            } catch (e: Exception) {
                Log.e("a", "Importer : error during preparation", e)
                false
            }

            if (ret) {
                // A launch with no context runs on Dispatchers.Default, so the Room writes stay
                // off the main thread.
                GlobalScope.launch {
                    // Clean and fill the database
                    val db = TimetableDatabase.getInstance(this@ImportActivity)
                    // Link tables are emptied before the tables they join, and the inserts below
                    // run in the reverse order, so no link row is present without both of its
                    // ends.
                    // It is all one transaction: if a row fails, the stored timetable stays.
                    try { db.runInTransaction(Runnable {
                    db.weekActivityDao().deleteAll()
                    db.weekCycleDao().deleteAll()
                    db.activityTagDao().deleteAll()
                    db.cycleActivityTagDao().deleteAll()
                    db.activityDao().deleteAll()
                    db.cycleActivityDao().deleteAll()
                    db.cycleDao().deleteAll()
                    db.weekDao().deleteAll()
                    db.tagDao().deleteAll()

                    db.weekDao().insert(Importer.weeks)
                    db.tagDao().insert(Importer.tags)
                    db.activityDao().insert(Importer.activities)
                    db.cycleDao().insert(Importer.cycles)
                    db.cycleActivityDao().insert(Importer.cycleActivities)
                    db.weekActivityDao().insert(Importer.activitiesToWeeks)
                    db.weekCycleDao().insert(Importer.cyclesToWeeks)
                    db.activityTagDao().insert(Importer.activitiesToTags)
                    db.cycleActivityTagDao().insertAll(Importer.cycleElementsToTags)
                    }) } catch (e: Exception) {
                        Log.e("a", "Importer : error during import", e)
                        // The dialog must be shown on the main thread, and return@launch skips the
                        // timestamp update and navigation.
                        GlobalScope.launch(Dispatchers.Main) { showErrorDialog() }
                        return@launch
                    }

                    // Reached only after the transaction has committed.
                    db.updateTimestampDao().updateTimestamp()

                    GlobalScope.launch(Dispatchers.Main) {
                        // Go back to the main screen
                        val intent = Intent(this@ImportActivity, MainActivity::class.java)
                        // CLEAR_TOP removes activities above an existing MainActivity, this one
                        // included, so Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        Toast.makeText(this@ImportActivity, R.string.database_imported, Toast.LENGTH_LONG).show()
                    }
                }
            } else
                showErrorDialog()
        }
    }

    private fun dispatchImport(uri: Uri?) {

        try {
            // A null URI becomes an exception so the catch shows the error dialog; a null stream
            // returns quietly and leaves jsonObject unset.
            if (uri == null) throw NullPointerException()
            val inputStream = contentResolver.openInputStream(uri) ?: return
            // Only the first line is read, to compare with the multipart marker; the chosen reader
            // below reopens the stream from the start.
            val fileMagic =
                BufferedReader(InputStreamReader(inputStream)).readLine() // Read first line
            inputStream.close()

            // A file that starts with the marker line is multipart; anything else, including an
            // empty file where readLine returns null, is read as one encrypted block.
            when (fileMagic) {
                "1359c4m1llaSaml0v" -> {
                    readMultipartFile(uri)
                }
                else -> {
                    readJsonFile(uri)
                }
            }
        } catch (e: Exception) {
            Log.e("a", "error during import : ", e)
            showErrorDialog()
        }


    }

    private fun readJsonFile(uri: Uri?) {
        try {
            if (uri == null) throw NullPointerException()
            val inputStream = contentResolver.openInputStream(uri) ?: return
            val json = StringBuffer()
            // Each line gets its newline back, so the decryptor receives the text with its line
            // breaks, trailing one included.
            BufferedReader(InputStreamReader(inputStream)).forEachLine { json.append(it + "\n") }
            inputStream.close()

            val jsonStr = AesDecryptor.decrypt(json.toString())
            jsonObject = JSONObject(jsonStr)
        } catch (e: Exception) {
            Log.e("a", "error during import : ", e)
            showErrorDialog()
        }
    }

    private fun readMultipartFile(uri: Uri?) {
        try {
            jsonObject = JSONObject()

            if (uri == null) throw NullPointerException()
            val inputStream = contentResolver.openInputStream(uri) ?: return
            var json = StringBuffer()

            BufferedReader(InputStreamReader(inputStream)).apply {
                // Skips the marker line that dispatchImport already checked.
                this.readLine() // Read magic

                // Each encrypted part ends with a line holding the magic
                forEachLine {
                    when (it) {
                        "1359c4m1llaSaml0v" -> {
                            val jsonStr = AesDecryptor.decrypt(json.toString())

                            val newJsonObject = JSONObject(jsonStr)
                            for (key in newJsonObject.keys()) {
                                // A key seen for the first time is stored as is; a key that a
                                // later part repeats is combined into a JSONArray rather than
                                // overwritten.
                                jsonObject.accumulate(key, newJsonObject.get(key));
                            }

                            // Starts the buffer for the next part; text after the last marker line
                            // is never decrypted.
                            json = StringBuffer()
                        }
                        else -> {
                            json.append(it + "\n")
                        }
                    }
                }
            }

            inputStream.close()
        } catch (e: Exception) {
            Log.e("a", "error during import : ", e)
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        with (AlertDialog.Builder(this)) {
            setTitle(getString(R.string.error))
            setMessage(R.string.sorry_an_error_occured)
            setNegativeButton(android.R.string.ok, null)
            // Dismissing the dialog, by OK or otherwise, finishes the activity, so every failure
            // path closes this screen.
            setOnDismissListener {
                this@ImportActivity.finish()
            }
            show()
        }
    }
}
