/*
 * Writes each homework list it receives, null included, into the view model's homeworkList value.
 */
package app.homework.list

import app.data.preference.Homework
import io.reactivex.functions.Consumer

class HomeworkObserver(val viewModel: HomeworkListViewModel) : Consumer<List<Homework>> {

    override fun accept(homeworkList: List<Homework>?) {
        viewModel.homeworkList.value = homeworkList
    }
}
