package app.data.preference

/**
 * Consumer passing a homework on to all listeners of the presenter
 */
class HomeworkSuccessConsumer(private val presenter: HomeworkPresenter) : a0.a.s.b<Homework> {
    override fun g(value: Homework) {
        presenter.listeners.forEach { listener -> listener.onHomeworkUpdated(value) }
    }
}
