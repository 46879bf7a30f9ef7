/*
 * Keeps the homework list in a MutableLiveData exposed read-only as homeworks, and disposes the
 * held Rx subscription when the ViewModel is cleared.
 */
package app.homework.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.preference.Homework
import io.reactivex.disposables.Disposable

class HomeworkListViewModel : ViewModel() {
    val homeworkList = MutableLiveData<List<Homework>>()
    val homeworks: LiveData<List<Homework>> = homeworkList

    var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
    }
}
