/*
 * Defines the homework list screen's view. Its calls switch between progress, the day list and the
 * all-done block, and its Listener receives the user's taps and the back and settings actions.
 */
package app.homework.list

import app.data.preference.Homework
import app.ui.base.ListenerRegistry
import java.util.Date

interface HomeworkListView : ListenerRegistry<HomeworkListView.Listener> {

    fun showHomeworkByDate(homework: HashMap<Date, ArrayList<Homework>>)

    fun showProgress()

    fun hideProgress()

    fun showAllDoneBlock()

    fun showList()

    fun animateContent()

    fun hideList()

    fun hideAllDoneBlock()

    interface Listener {

        fun onHomeworkClicked(homework: Homework)

        fun onBackPressed()

        fun onSettingsClicked()

        fun onFabClicked()

        fun onHomeworkDoneToggled(homework: Homework)
    }
}
