/*
 * Contract between the homework settings screen's view and its controller: the view takes a view
 * model and reports four user actions to its registered listeners.
 */
package homework.settings

import app.ui.base.ListenerRegistry

interface HomeworkSettingsMvc : ListenerRegistry<HomeworkSettingsMvc.Listener>{

    fun bindViewModel(viewModel: HomeworkSettingsViewModel)
    fun updateWarningBlock()

    interface Listener {
        fun onNavigateBack()
        fun onReminderHourClick()
        fun onRingtoneClick()
        fun onSettingsClick()
    }

}
