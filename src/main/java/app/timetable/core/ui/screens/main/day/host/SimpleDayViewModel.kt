/*
 * A separate class, so ViewModelProvider keys its instance apart from other DayBaseViewModels.
 */
package app.timetable.core.ui.screens.main.day.host

import app.timetable.day.DayBaseViewModel

class SimpleDayViewModel : DayBaseViewModel()
