/*
 * Reacts to the stats screen's chip group choosing between activities and tags. It makes the
 * checked chip unclickable and the other one clickable, stores the matching grouping mode in the
 * screen's view model, then asks the activity to refresh its filter button.
 */
package app.stats

import com.melrotor.timetable.R
import com.melrotor.timetable.screens.stats.StatsActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ChipCheckListener(private val activity: StatsActivity) : ChipGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: ChipGroup?, checkedId: Int) {
        // Any id other than the activities chip, including the id for no selection, leads to tag
        // grouping.
        if (checkedId == R.id.chip_choice_activities) {
            activity.findViewById<Chip>(R.id.chip_choice_activities).isClickable = false
            activity.findViewById<Chip>(R.id.chip_choice_tags).isClickable = true
            StatsActivity.getViewModel(activity).setBasedOn(StatsFilter.BasedOn.TIMETABLE_ELEMENT)
        } else {
            activity.findViewById<Chip>(R.id.chip_choice_activities).isClickable = true
            activity.findViewById<Chip>(R.id.chip_choice_tags).isClickable = false
            StatsActivity.getViewModel(activity).setBasedOn(StatsFilter.BasedOn.TAG)
        }

        activity.updateFilterButton()
    }
}
