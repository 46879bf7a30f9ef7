/*
 * Rx success consumer that passes each emitted Homework to onHomeworkUpdated on every listener the
 * HomeworkPresenter currently holds.
 */
package app.data.preference

/**
 * Consumer passing a homework on to all listeners of the presenter
 */
class HomeworkSuccessConsumer(private val presenter: HomeworkPresenter) : io.reactivex.functions.Consumer<Homework> {
    override fun accept(value: Homework) {
        presenter.listeners.forEach { listener -> listener.onHomeworkUpdated(value) }
    }
}
