/*
 * A screen that gathers print settings (output format, element filter, weeks, days, start and end
 * time) into a shared view model, shows each choice as a button label, and then starts generation.
 * onCreate gets the view model, registers itself as a load listener, and starts a background load
 * unless data is already loaded or loading; the form stays hidden until onDataLoaded. Each button
 * opens a picker through a debounced click listener. The picker reports back through an
 * onXSelected callback, which writes the view model and refreshes that button's label. The
 * generate button runs ValidateSelection, and the activity implements the valid and invalid
 * callbacks, which either launch GeneratePrintableActivity or show an error dialog.
 */
package com.melrotor.timetable.screens.printable.configuration

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.data.join.Week
import app.timetable.alarm.BaseActivity
import app.daypicker.DayPickerDialog
import app.timetable.view.CalendarUtils
import app.util.setDebouncedClickListener
import app.core.timetable.screens.elements.picker.ElementPickerDialog
import app.printable.configuration.loadDatasAndNotify
import app.printable.configuration.OpenFormatPicker
import app.printable.configuration.OpenElementPicker
import app.printable.configuration.OpenEndTimePicker
import app.printable.configuration.OpenPeriodPicker
import app.printable.configuration.OpenStartTimePicker
import app.printable.configuration.OpenWeekSelector
import app.core.timetable.screens.printable.configuration.PrintableConfigurationViewModel
import app.printable.configuration.ShowErrorDialog
import app.printable.configuration.ValidateSelection
import app.printable.configuration.format.FormatPickerDialog
import app.core.timetable.screens.validation.SelectionValidator
import app.ui.weekpicker.WeekPickerDialog
import app.state.DataLoadViewModel
import app.util.DateFormatter
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.printable.generation.GeneratePrintableActivity
import com.google.android.material.button.MaterialButton
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityPrintableConfiguration : BaseActivity(), FormatPickerDialog.Listener,
    ElementPickerDialog.Listener, DataLoadViewModel.Listener, WeekPickerDialog.Listener,
    DayPickerDialog.Listener, SelectionValidator.PrintableConfigurationListener {

    /**
     * Assigned in onCreate before any label update runs, so reading it earlier throws. It comes
     * from ViewModelProviders, so it outlives configuration changes, and that is why onCreate
     * checks isLoaded.
     */
    lateinit var viewModel: PrintableConfigurationViewModel

    /**
     * The when covers both Format values with no else, so a new Format value needs its own branch
     * here.
     */
    private fun updateFormatButton() {
        val txt_format: Button = findViewById(R.id.button_format)
        txt_format.text = when (viewModel.format) {
            FormatPickerDialog.Format.PDF -> getString(R.string.pdf_configuration_format_pdf)
            FormatPickerDialog.Format.IMAGE -> getString(R.string.pdf_configuration_format_image)
        }
    }

    /**
     * Resets to today's midnight, then applies only hour and minute, so just the time of day is
     * formatted. The !! throws if dateFormatSameDay is null.
     */
    fun updateStartHourButton() {
        val calendar = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(calendar)
        // startTime counts minutes from midnight: 510 gives hour 8 and minute 30.
        calendar.set(Calendar.HOUR_OF_DAY, viewModel.startTime / 60)
        calendar.set(Calendar.MINUTE, viewModel.startTime % 60)
        val txt_hours: Button = findViewById(R.id.button_start_hour)
        txt_hours.text =
            DateFormatter.dateFormatSameDay!!.format(calendar.time)
    }

    /**
     * ArrayList(weeks) stores a copy, so later changes to the picker's list don't reach the view
     * model. The label uses getFilteredWeeks(), not the raw selection, and onCreate never calls
     * this, so the weeks label changes only after a selection.
     */
    override fun onWeeksSelected(weeks: ArrayList<Week>) {
        viewModel.allowedWeeks = ArrayList(weeks)
        val txt_weeks: Button = findViewById(R.id.button_weeks)
        val filteredWeeks = viewModel.getFilteredWeeks()
        // The size of allWeeks is checked before 0, so when allWeeks is empty a zero-size result
        // shows the all-weeks text.
        txt_weeks.text = when (filteredWeeks.size) {
            viewModel.allWeeks.size -> {
                getString(R.string.all_weeks)
            }
            0 -> {
                getString(R.string.error_select_one_or_more_week)
            }
            1 -> {
                filteredWeeks[0].label
            }
            else -> {
                // Reached only with two or more weeks. Labels A and B build "A, B, ", and dropping
                // the last two characters leaves "A, B".
                val builder = StringBuilder()

                for (week in filteredWeeks) {
                    builder.append("${week.label}, ")
                }
                val txt = builder.toString()
                txt.substring(0, txt.length - 2)
            }
        }
    }

    override fun onElementsSelected(filteredElements: ArrayList<String>) {
        // Stores the list itself rather than a copy, unlike the weeks and days callbacks.
        viewModel.filteredElements = filteredElements
        updateActivitiesButton()
    }

    private fun updateActivitiesButton() {
        val filter = viewModel.filteredElements.size
        val txt_filter: Button = findViewById(R.id.button_activities)
        // A count of 0 means no filter; otherwise the count fills the x_filtered format string,
        // for example 3 gives that string with 3.
        txt_filter.text = if (filter == 0) {
            getString(R.string.no_filter)
        } else {
            getString(R.string.x_filtered, filter)
        }
    }

    /**
     * Each Int is used as a Calendar.DAY_OF_WEEK value. The list is copied, and as with weeks,
     * onCreate never sets this label.
     */
    override fun onDaysSelected(days: ArrayList<Int>) {
        viewModel.allowedDays = ArrayList(days)
        val txt_days: Button = findViewById(R.id.button_days)
        val allowedDays = viewModel.allowedDays

        // Checks run in order 0, 1, 7, then the rest, so seven days show the all-days text instead
        // of seven names.
        txt_days.text = when {
            allowedDays.size == 0 -> {
                getString(R.string.error_select_one_or_more_day)
            }
            allowedDays.size == 1 -> {
                val calendar = Calendar.getInstance()
                // Setting DAY_OF_WEEK moves the current date to that weekday, and only its weekday
                // name is formatted. A null formatter yields an empty string.
                calendar.set(Calendar.DAY_OF_WEEK, allowedDays[0])
                DateFormatter.dateFormatWeekday?.format(calendar.time) ?: ""
            }
            allowedDays.size == 7 -> {
                getString(R.string.all_days)
            }
            else -> {
                val calendar = Calendar.getInstance()
                val builder = StringBuilder()
                for (day in allowedDays) {
                    calendar.set(Calendar.DAY_OF_WEEK, day)
                    // With Calendar.MONDAY (2) and Calendar.WEDNESDAY (4) in an English locale,
                    // this builds "Monday, Wednesday, ", and the substring trims it to "Monday,
                    // Wednesday".
                    builder.append("${DateFormatter.dateFormatWeekday?.format(calendar.time) ?: ""}, ")
                }
                val txt = builder.toString()
                txt.substring(0, txt.length - 2)
            }
        }
    }

    override fun onFormatSelected(format: FormatPickerDialog.Format) {
        viewModel.format = format
        updateFormatButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printable_configuration)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Hides the form behind the spinner until the data check below decides.
        setLoading(true)
        this.viewModel =
            ViewModelProviders.of(this).get(PrintableConfigurationViewModel::class.java)
        viewModel.addListener(this)

        // Data
        if (viewModel.isLoaded) {
            // Data survived from an earlier instance, so the form is shown at once.
            setLoading(false)
        } else if (viewModel.state != DataLoadViewModel.LoadState.LOADING) {
            // Not loading: start loading
            viewModel.state = DataLoadViewModel.LoadState.LOADING

            // The state is set to LOADING before launching, so an activity recreated mid-load
            // skips this branch and only waits for onDataLoaded through its listener registration.
            // GlobalScope runs the load off the main thread and is not tied to this activity's
            // lifecycle.
            GlobalScope.launch {
                this@ActivityPrintableConfiguration.viewModel.loadDatasAndNotify(this@ActivityPrintableConfiguration)
            }
        }

        // Only format, filter and the two times get their labels from current view model values
        // here.
        val txt_format: Button = findViewById(R.id.button_format)
        txt_format.setDebouncedClickListener(listener = OpenFormatPicker(this))
        updateFormatButton()

        val txt_filter: Button = findViewById(R.id.button_activities)
        txt_filter.setDebouncedClickListener(listener = OpenElementPicker(this))
        updateActivitiesButton()

        val txt_weeks: Button = findViewById(R.id.button_weeks)
        txt_weeks.setDebouncedClickListener(listener = OpenWeekSelector(this))

        val txt_days: Button = findViewById(R.id.button_days)
        txt_days.setDebouncedClickListener(listener = OpenPeriodPicker(this))

        val txt_hours: Button = findViewById(R.id.button_start_hour)
        txt_hours.setDebouncedClickListener(listener = OpenStartTimePicker(this))
        updateStartHourButton()

        val txt_endhours: Button = findViewById(R.id.button_end_hour)
        txt_endhours.setDebouncedClickListener(listener = OpenEndTimePicker(this))
        updateEndHourButton()

        // Generation waits for the validation callbacks below; it never launches directly from
        // this click.
        val generatePdfButton = findViewById<MaterialButton>(R.id.button_generate)
        generatePdfButton.setDebouncedClickListener(listener = ValidateSelection(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen rather than navigating elsewhere.
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDataLoaded() {
        // onDataLoaded can come from the background load coroutine, and view visibility must
        // change on the UI thread.
        runOnUiThread {
            setLoading(false)
        }
    }

    /**
     * The extra keys must match those GeneratePrintableActivity reads. Weeks are sent as the
     * filtered list, in parcelable form, and times as minutes from midnight.
     */
    fun startGeneration() {
        val selectedFormat = viewModel.format
        val selectedFilter = viewModel.filteredElements
        val selectedWeeks = viewModel.getFilteredWeeks()
        val selectedDays = viewModel.allowedDays
        val selectedStart = viewModel.startTime
        val selectedEnd = viewModel.endTime

        val intent = Intent(this, GeneratePrintableActivity::class.java)
        intent.putExtra("EXTRA_FILE_FORMAT", selectedFormat)
        intent.putExtra("EXTRA_FILTERED_ELEMENTS", selectedFilter)
        intent.putParcelableArrayListExtra("EXTRA_ALLOWED_WEEKS", selectedWeeks)
        intent.putExtra("EXTRA_ALLOWED_DAYS", selectedDays)
        intent.putExtra("EXTRA_START_MINUTE_OF_THE_DAY", selectedStart)
        intent.putExtra("EXTRA_END_MINUTE_OF_THE_DAY", selectedEnd)
        startActivity(intent)
    }

    /**
     * Switches between showing only the spinner and showing only the form container.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            val progress_bar = findViewById<ProgressBar>(R.id.progress_circular)
            progress_bar.visibility = View.VISIBLE

            val interfaceWidgets = findViewById<ConstraintLayout>(R.id.container_interface)
            interfaceWidgets.visibility = View.GONE
        } else {
            val progress_bar = findViewById<ProgressBar>(R.id.progress_circular)
            progress_bar.visibility = View.GONE

            val interfaceWidgets = findViewById<ConstraintLayout>(R.id.container_interface)
            interfaceWidgets.visibility = View.VISIBLE
        }
    }

    /**
     * Mirrors updateStartHourButton, using endTime and the end-hour button.
     */
    fun updateEndHourButton() {
        val calendar = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(calendar)
        // endTime counts minutes from midnight: 1080 gives hour 18 and minute 0.
        calendar.set(Calendar.HOUR_OF_DAY, viewModel.endTime / 60)
        calendar.set(Calendar.MINUTE, viewModel.endTime % 60)
        val txt_hours: Button = findViewById(R.id.button_end_hour)
        txt_hours.text =
            DateFormatter.dateFormatSameDay!!.format(calendar.time)
    }

    override fun onSelectionValid() {
        // Reads the view model as it is when the callback runs.
        startGeneration()
    }

    override fun onSelectionInvalid() {
        // Uses Dispatchers.Main so the dialog is created on the UI thread, whichever thread calls
        // this.
        GlobalScope.launch(Dispatchers.Main) {
            ShowErrorDialog(this@ActivityPrintableConfiguration).show()
        }
    }

}
