/*
 * Runs a screen that creates a new homework or edits an existing one, depending on whether the
 * launching intent carries a homework id. Each onStart registers the activity with both the view
 * model and the view, shows a progress state and, if nothing has loaded yet, starts a background
 * create or retrieve. The view model answers through the TelsaTraViewModel.View callbacks, which
 * bind the data or show validation errors. Saving copies text fields into the homework, validates
 * it, then saves it and closes the screen.
 */
package com.melrotor.timetable.screens.telsatra

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.state.DataLoadViewModel
import app.timetable.alarm.BaseActivity
import app.view.colorpicker.ColorPickerDialog
import app.telsatra.TelsaTraView
import app.telsatra.TelsaTraViewModel
import app.telsatra.TelsaTraViewMvc
import app.view.factory.ViewHolderFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TelsaTraActivity : BaseActivity(), TelsaTraViewModel.View, TelsaTraView.Listener, ColorPickerDialog.ColorSelectedListener {

	private lateinit var viewMvc: TelsaTraView
	private lateinit var viewModel: TelsaTraViewModel

	/**
	 * Read from the intent on every access; -1 when the extra is absent, which selects create
	 * mode.
	 */
	private val homeworkId: Long
		get() = intent.getLongExtra("extra_homework_id", -1)

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val viewHolderFactory = ViewHolderFactory(layoutInflater)
		// The last argument is true only when an existing homework is being edited.
		viewMvc = TelsaTraViewMvc(layoutInflater, null, viewHolderFactory, homeworkId != -1L)
		// Re-attaches this activity to a color picker dialog that is already in the fragment
		// manager, so a selection made after recreation still reaches onColorSelected.
		ColorPickerDialog.findDialog(supportFragmentManager)?.listeners?.add(this)
		setContentView(viewMvc.getRootView())
	}

	public override fun onStart() {
		super.onStart()

		viewModel = ViewModelProviders.of(this).get(TelsaTraViewModel::class.java)
		viewModel.addListener(this)
		viewMvc.addListener(this)

		viewMvc.hideContent()
		viewMvc.showProgress()

		if (homeworkId == -1L) {
			// Only INITIALIZED starts work, so a load already in LOADING is not launched twice,
			// while LOADED just rebinds the existing data.
			if (viewModel.state == DataLoadViewModel.LoadState.INITIALIZED) {
				viewModel.editMode = TelsaTraViewModel.EditMode.CREATE
				viewModel.setLoadState(DataLoadViewModel.LoadState.LOADING)
				GlobalScope.launch { viewModel.createNewHomework(this@TelsaTraActivity) }
			} else if (viewModel.state == DataLoadViewModel.LoadState.LOADED) {
				viewModel.notifyDataLoaded()
			}
		} else {
			val id = homeworkId
			if (viewModel.state == DataLoadViewModel.LoadState.INITIALIZED) {
				viewModel.editMode = TelsaTraViewModel.EditMode.UPDATE
				viewModel.setLoadState(DataLoadViewModel.LoadState.LOADING)
				GlobalScope.launch { viewModel.retrieveHomework(this@TelsaTraActivity, id) }
			} else if (viewModel.state == DataLoadViewModel.LoadState.LOADED) {
				viewModel.notifyDataLoaded()
			}
		}
	}

	/**
	 * Mirrors the registrations in onStart, so no callbacks reach this activity while it is
	 * stopped.
	 */
	public override fun onStop() {
		super.onStop()

		viewModel.removeListener(this)
		viewMvc.removeListener(this)
	}

	override fun showLoading() {
		viewMvc.hideContent()
		viewMvc.showProgress()
	}

	override fun onDataLoaded() {
		viewMvc.bindViewModel(viewModel)
		viewMvc.hideProgress()
		viewMvc.showContent()
	}

	/**
	 * Every field is explicitly shown or cleared, so errors fixed since the last attempt
	 * disappear.
	 */
	override fun showValidationErrors(errors: ArrayList<TelsaTraViewModel.ValidationError>) {
		if (TelsaTraViewModel.ValidationError.NO_SUBJECT in errors) {
			viewMvc.showSubjectError()
		} else {
			viewMvc.hideSubjectError()
		}

		if (TelsaTraViewModel.ValidationError.NO_DUE_DATE in errors) {
			viewMvc.showDueDateError()
		} else {
			viewMvc.styleDueDateButton()
		}
	}

	override fun onValidationPassed() {
		viewMvc.hideContent()
		viewMvc.showProgress()

		GlobalScope.launch { viewModel.saveHomework(this@TelsaTraActivity) }
	}

	override fun onHomeworkUpdated() {
		finish()
	}

	override fun onNavigateBack() {
		finish()
	}

	/**
	 * Subject and description are only copied from the view here, whereas color is written to the
	 * homework as soon as it is picked.
	 */
	override fun onSaveClicked() {
		viewModel.homework.subject = viewMvc.getSubject()
		viewModel.homework.description = viewMvc.getDescription()

		GlobalScope.launch { viewModel.validateHomework() }
	}

	override fun onColorClick() {
		val dialog = ColorPickerDialog()
		dialog.listeners.add(this@TelsaTraActivity)
		dialog.show(supportFragmentManager)
	}

	override fun onColorSelected(colorIndex: Int) {
		viewModel.homework.colorIndex = colorIndex
		viewMvc.updateColorButton()
	}
}
