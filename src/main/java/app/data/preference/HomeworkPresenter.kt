package app.data.preference

import app.ui.base.ListenerBaseView

/**
 * Holder class for listeners for the homework events
 */
class HomeworkPresenter : ListenerBaseView<HomeworkPresenter.HomeworkListener>() {

    /**
     * Listener interface for homework events
     */
    interface HomeworkListener {
        /**
         * Called if an error occurred
         */
        fun onError()

        /**
         * Called with an updated homework
         */
        fun onHomeworkUpdated(homework: Homework)
    }
}
