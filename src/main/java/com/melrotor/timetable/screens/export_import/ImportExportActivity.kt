/*
 * Screen with an import button and an export button, each handled by an ImportExportClickHandler.
 * Import picks a file through the system chooser and forwards the chosen URI to ImportActivity as
 * the intent data.
 */
package com.melrotor.timetable.screens.export_import

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.timetable.alarm.BaseActivity
import com.melrotor.timetable.R
import unnamed.ImportExportClickHandler

/**
 * Export the timetable to a shared .tta file, or pick one to import.
 */
class ImportExportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_export)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The first argument selects the action: 0 is wired to the import button and 1 to the
        // export button.
        val importHandler = ImportExportClickHandler(0, this)
        val exportHandler = ImportExportClickHandler(1, this)
        findViewById<View>(R.id.button_import).setOnClickListener { importHandler.invoke(it) }
        findViewById<View>(R.id.button_export).setOnClickListener { exportHandler.invoke(it) }
    }

    /**
     * Asks any app that can return arbitrary binary content; the chooser gets an empty title.
     */
    fun startImport() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/octet-stream"
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a matching, successful result that carries a URI opens the import screen; a
        // cancelled pick does nothing.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data?.data != null) {
            startActivity(Intent(this, ImportActivity::class.java).setData(data.data))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the file pick.
         */
        const val REQUEST_CODE = 1002
    }
}
