/*
 * Holds the homework being edited and the subject suggestions for its form, and passes work to
 * helper classes that report back to View listeners. Creating or retrieving a homework fills
 * homework and then signals that data is loaded, validation reports errors or a pass, and saving
 * goes through SaveHomeworkAction.
 */
package app.telsatra

import android.content.Context
import app.adapter.HomeworkSubjectAdapter
import app.data.preference.Homework
import app.data.preference.HomeworkPresenter
import app.element.TimetableElement
import app.state.DataLoadViewModel
import app.util.IntegerListHolder
import com.melrotor.timetable.database.TimetableDatabase

class TelsaTraViewModel :
    DataLoadViewModel<TelsaTraViewModel.View>(), HomeworkPresenter.HomeworkListener {

    enum class EditMode {
        CREATE,
        UPDATE
    }
    /**
     * Being lateinit, this must be set by createNewHomework or a successful retrieveHomework
     * before validation reads it.
     */
    lateinit var homework: Homework
    var allTimetableElementsForAutocompleteAdapter = ArrayList<HomeworkSubjectAdapter.SubjectItem>()
    var editMode: EditMode? = null

    interface View : DataLoadViewModel.Listener {
        fun showLoading()
        fun showValidationErrors(errors: ArrayList<ValidationError>)
        fun onHomeworkUpdated()
        fun onValidationPassed()
    }

    /**
     * Reads all activities and cycle activities synchronously, schedules an alarm for each one,
     * and replaces the suggestion list rather than appending to it.
     */
    fun loadAllTimetableElements(context: Context) {
        val timetableElements = ArrayList<TimetableElement>()
        val dumpTimetable = TimetableDatabase.getInstance(context)
        ArrayList(dumpTimetable.activityRoomDao().getAll()).let {
            it.forEach { activity -> activity.scheduleAlarm(context) }
            timetableElements.addAll(it)
        }
        ArrayList(dumpTimetable.cycleActivityDao().getAll()).let {
            it.forEach { cycleElement -> cycleElement.scheduleAlarm(context) }
            timetableElements.addAll(it)
        }
        // Activities are added before cycle elements, so the first of each colour and label pair is
        // kept.
        timetableElements.distinctBy {
            listOf(it.colorIndex, it.label)
        }.let {
            allTimetableElementsForAutocompleteAdapter = ArrayList(it.map{
                // The colour stored is the position of colorIndex in
                // IntegerListHolder.integerList, so a colour missing from that list becomes -1.
                e -> HomeworkSubjectAdapter.SubjectItem(IntegerListHolder.integerList!!.indexOf(e.colorIndex), e.label)
            })
        }
    }

    override fun onHomeworkUpdated(homework: Homework) {
        this.homework = homework
        state = LoadState.LOADED
        notifyDataLoaded()
    }

    fun createNewHomework(context: Context) = CreateNewHomeworkCoroutine(this, context)()

    fun retrieveHomework(context: Context, homeworkId: Long) = RetrieveHomeworkCoroutine(this, context, homeworkId)()

    fun saveHomework(context: Context) = SaveHomeworkAction(this, context).saveHomeworkAndNotify()

    fun validateHomework() = ValidateHomeworkCoroutine(this)()

    /**
     * A failed load reaches listeners as onHomeworkUpdated with no data, and state is not set to
     * LOADED.
     */
    override fun onError() {
        getListeners().forEach {
            it.onHomeworkUpdated()
        }
    }

    enum class ValidationError{
        NO_SUBJECT,
        NO_DUE_DATE
    }
}
