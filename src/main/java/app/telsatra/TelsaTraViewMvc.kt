/*
 * Builds and drives the homework edit screen. It inflates the layout, wires the toolbar, color and
 * due-date buttons, and offers getters and show/hide toggles over the widgets. The small handler
 * classes relay clicks to TelsaTraView.Listener instances, reading back this object's listeners
 * and view model. bindViewModel must run before anything reads mTelsaTraViewModel, such as
 * updateColorButton, updateDueDateButton or a due-date click, because the field is lateinit and
 * throws until it is set. Widgets are looked up by id on each call rather than cached.
 */
package app.telsatra

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import app.adapter.HomeworkSubjectAdapter
import app.timetable.view.CalendarUtils
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.util.DateFormatter
import app.util.IntegerListHolder
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import java.util.Date

/**
 * View MVC implementation of [TelsaTraView]
 */
internal class TelsaTraViewMvc constructor(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    viewMvcFactory: ViewHolderFactory,
    isEditing: Boolean
) : ListenerBaseView<TelsaTraView.Listener>(), TelsaTraView {
  /**
   * Only bindViewModel sets this; reading it earlier throws UninitializedPropertyAccessException.
   */
  lateinit var mTelsaTraViewModel: TelsaTraViewModel

  init {
    // attachToRoot is false, so parent only supplies layout params and the caller decides where
    // the root goes.
    val view: View = layoutInflater.inflate(R.layout.layout_homework_edit, parent, false)
    setRootView(view)
    with (view) {
      // setup the toolbar
      val toolbar = findViewById<Toolbar>(R.id.toolbar)

      // setup the toolbar content
      val toolbarView = viewMvcFactory.createToolbarHolder(toolbar)
      // isEditing only chooses the toolbar title; SaveHomeworkAction decides between insert and
      // update from the view model's editMode.
      if (isEditing) {
        toolbarView.setTitle(getString(R.string.edit_homework))
      } else {
        toolbarView.setTitle(getString(R.string.add_new_homework))
      }
      toolbarView.setNavigateUpListener(NavigationListener(this@TelsaTraViewMvc))

      // add toolbar view to the toolbar
      toolbar.addView(toolbarView.rootView)

      val imageSchedule = findViewById<ImageView>(R.id.image_view_schedule)
      // Tints the icon with the default text color of a plain TextView in this context, so it
      // follows the theme's text color.
      imageSchedule.drawable.setTint(TextView(context).currentTextColor)
      val buttonColor = findViewById<Button>(R.id.button_color)
      val colorClickHandler = ColorButtonClickHandler(this@TelsaTraViewMvc)
      buttonColor.setDebouncedClickListener(colorClickHandler)
      val buttonDueDate = findViewById<Button>(R.id.button_due_date)
      buttonDueDate.setDebouncedClickListener(DueDateClickHandler(this@TelsaTraViewMvc))
    }
  }

  override fun getDescription(): String {
    return rootView.findViewById<AppCompatEditText>(R.id.edit_text_description).text.toString()
  }

  override fun showProgress() {
    rootView.findViewById<ProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
  }

  override fun hideProgress() {
    rootView.findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE
  }

  override fun showSubjectError() {
    rootView.findViewById<TextInputLayout>(R.id.text_input_layout_subject_label)
        .error = getString(R.string.error_enter_a_subject)
  }

  override fun updateColorButton() {
    val buttonColor = rootView.findViewById<Button>(R.id.button_color)
    // A colorIndex of -1 gives a transparent background. Any other value indexes
    // IntegerListHolder.integerList, for example 2 picks its third entry. That list must be loaded
    // and must hold the index, or this line throws.
    buttonColor.setBackgroundColor(
      when (val index = mTelsaTraViewModel.homework.colorIndex) {
        -1 -> Color.TRANSPARENT
        else -> IntegerListHolder.integerList!![index]
      })
  }

  override fun hideContent() {
    rootView.findViewById<NestedScrollView>(R.id.content).visibility = View.GONE
  }

  override fun styleDueDateButton() {
    // Style the due date button
    TextViewCompat.setTextAppearance(rootView.findViewById<Button>(R.id.button_due_date),
        R.style.UncapitalizedButtonBorderless)
  }

  override fun getSubject(): String {
    return rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_subject_label).text.toString()
  }

  /**
   * The error is shown only through the text color; no message is set.
   */
  override fun showDueDateError() {
    rootView.findViewById<Button>(R.id.button_due_date)
        .setTextColor(ContextCompat.getColor(rootView.context, R.color.error_text_color))
  }

  override fun bindViewModel(viewModel: TelsaTraViewModel) {
    mTelsaTraViewModel = viewModel
    // Must follow the assignment above, because it reads mTelsaTraViewModel.
    updateDueDateButton()

    // set the subject and description from the viewModel
    rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_subject_label)
        .setText(viewModel.homework.subject)
    rootView.findViewById<AppCompatEditText>(R.id.edit_text_description).setText(viewModel.homework.description)

    rootView.findViewById<FloatingActionButton>(R.id.fab).apply {
      // The save button is wired here rather than in init, so saving only becomes possible once a
      // view model is bound.
      setDebouncedClickListener(listener = {
        listeners.forEach(TelsaTraView.Listener::onSaveClicked)
      })
    }

    // setup autoCompleteTextView
    rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_subject_label).apply {
      val adapter = HomeworkSubjectAdapter(context, mTelsaTraViewModel.allTimetableElementsForAutocompleteAdapter)
      setAdapter(adapter)
      // Suggestions appear after the first typed character.
      threshold = 1
      onItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ ->
        ((context) as? Activity)?.let { CalendarUtils.hideKeyboard(it) }
        // Reads the picked row's tag; if it is not a SubjectItem, nothing is changed.
        val item = view.tag as? HomeworkSubjectAdapter.SubjectItem
        if (item != null) {
          this@TelsaTraViewMvc.rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_subject_label)
              .setText(item.label)
          // Picking a suggestion also adopts that subject's color, overwriting any color chosen
          // earlier.
          viewModel.homework.colorIndex = item.colorIndex
          updateColorButton()
        }
      }
    }

    // Paints the button once from the bound homework's colorIndex.
    updateColorButton()
  }

  override fun showContent() {
    rootView.findViewById<NestedScrollView>(R.id.content).visibility = View.VISIBLE
  }

  override fun hideSubjectError() {
    rootView.findViewById<TextInputLayout>(R.id.text_input_layout_subject_label)
        .error = null
  }

  fun updateDueDateButton() {
    val textView = rootView.findViewById<Button>(R.id.button_due_date)
    textView.text =
        if (mTelsaTraViewModel.homework.dueDate.time == Date(1).time) {
          getString(R.string.pick_up_the_due_date)
        } else {
          DateFormatter.formatRelativeDate(context, mTelsaTraViewModel.homework.dueDate)
        }
  }
}
