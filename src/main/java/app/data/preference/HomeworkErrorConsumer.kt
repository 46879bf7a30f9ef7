package app.data.preference

/**
 * Consumer notifying all listeners of the presenter about an error
 */
class HomeworkErrorConsumer(private val presenter: HomeworkPresenter) : a0.a.s.b<Throwable> {
    override fun g(t: Throwable?) {
        presenter.listeners.forEach { listener -> listener.onError() }
    }
}
