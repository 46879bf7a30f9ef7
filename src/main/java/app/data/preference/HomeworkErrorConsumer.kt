/*
 * Rx error consumer that ignores the throwable and calls onError on every listener the
 * HomeworkPresenter currently holds.
 */
package app.data.preference

/**
 * Consumer notifying all listeners of the presenter about an error
 */
class HomeworkErrorConsumer(private val presenter: HomeworkPresenter) : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        presenter.listeners.forEach { listener -> listener.onError() }
    }
}
