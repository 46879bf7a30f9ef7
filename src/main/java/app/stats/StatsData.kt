/*
 * Loads every week's elements once in the background, then totals their minutes per label or per
 * tag over the selected weeks and days. refreshFilters counts nothing until observe has filled
 * allWeeks. Each call to refreshFilters fills daysStats directly and posts the overall totals to
 * stats.
 */
package app.stats

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import app.data.join.Week
import app.data.join.getWeeksWithActivities
import app.element.TimetableElement
import app.state.DataLoadViewModel
import app.util.IntegerListHolder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SessionNameComparator

/**
 * Minutes per activity label or per tag over the selected weeks and days, for all of them
 * (stats) and for each weekday (daysStats).
 */
class StatsData : DataLoadViewModel<DataLoadViewModel.Listener>() {

    val filters = StatsFilter()
    @JvmField val elements = ArrayList<TimetableElement>()
    var allWeeks = arrayOf<Week>()
    val selectedWeeks get() = filters.selectedWeeks
    val stats = MutableLiveData<DayStats>()
    /**
     * Keyed by the same day values as Week.activitiesByDay; only the days selected at the last
     * refreshFilters have an entry.
     */
    val daysStats = SparseArray<DayStats>()

    class StatsEntry(@JvmField val label: String, @JvmField val color: Int, @JvmField var minutes: Int)

    /**
     * entries are sorted by minutes, most first.
     */
    class DayStats(val entries: ArrayList<StatsEntry> = ArrayList()) {
        val total get() = entries.sumOf { it.minutes }
    }

    /**
     * The selected days, in the order of the locale's week.
     */
    fun getDays() = ArrayList(StatsFilter().weekDays.filter { filters.weekDays.contains(it) })

    fun setBasedOn(basedOn: StatsFilter.BasedOn) {
        filters.basedOn = basedOn
        refreshFilters()
    }

    /**
     * Loads the weeks with their elements and tags once, then tells the listeners.
     */
    fun observe(context: Context) {
        // Only the first call loads; later calls, even during loading, return at once.
        if (state != LoadState.INITIALIZED) return
        state = LoadState.LOADING
        val appContext = context.applicationContext
        // GlobalScope ties the load to the process rather than to this view model.
        GlobalScope.launch {
            val weeks = getWeeksWithActivities(appContext)
            for (week in weeks) {
                for (i in 0 until week.activitiesByDay.size()) {
                    week.activitiesByDay.valueAt(i).forEach {
                        it.scheduleAlarm(appContext)
                        elements.add(it)
                    }
                }
            }
            allWeeks = weeks
            // Every week starts out selected.
            filters.selectedWeeks.addAll(weeks)
            setLoadState(LoadState.LOADED)
            notifyDataLoaded()
        }
    }

    fun refreshFilters() {
        val all = LinkedHashMap<String, StatsEntry>()
        daysStats.clear()
        for (day in getDays()) {
            val dayEntries = LinkedHashMap<String, StatsEntry>()
            for (week in allWeeks.filter { selectedWeeks.contains(it) }) {
                // Days without elements in a week are skipped.
                for (element in week.activitiesByDay[day] ?: continue) {
                    if (filters.basedOn == StatsFilter.BasedOn.TIMETABLE_ELEMENT) {
                        // In this mode, elements whose label is among filters.selectedTags are
                        // left out of both totals.
                        if (filters.selectedTags.contains(element.label)) continue
                        add(dayEntries, element.label, element.colorIndex, element.durationInMinutes)
                        add(all, element.label, element.colorIndex, element.durationInMinutes)
                    } else {
                        // An element counts once for each matching tag. A 60-minute element tagged
                        // A and B adds 60 to A and 60 to B, so tag totals can exceed the scheduled
                        // time.
                        for (tag in element.tags.filter { filters.doesTagMatchFilter(it.label) }) {
                            add(dayEntries, tag.label, tagColor(tag.label), element.durationInMinutes)
                            add(all, tag.label, tagColor(tag.label), element.durationInMinutes)
                        }
                    }
                }
            }
            daysStats.put(day, DayStats(sorted(dayEntries)))
        }
        // postValue hands the totals to observers on the main thread later; by then, daysStats is
        // already complete.
        stats.postValue(DayStats(sorted(all)))
    }

    private fun add(entries: HashMap<String, StatsEntry>, label: String, color: Int, minutes: Int) {
        // The first element seen fixes an entry's colour, and later ones only add minutes. For
        // example, Math at 45 then 30 gives 75.
        entries.getOrPut(label) { StatsEntry(label, color, 0) }.minutes += minutes
    }

    private fun sorted(entries: HashMap<String, StatsEntry>) =
            ArrayList(entries.values.sortedWith(SessionNameComparator<StatsEntry>(0)))

    /**
     * Tags have no colour: each gets a palette colour by its place in the tag list.
     */
    private fun tagColor(label: String): Int {
        val palette = IntegerListHolder.integerList ?: return Color.GRAY
        // Rebuilt on every call from all loaded elements, in first-seen order.
        val labels = elements.flatMap { it.tags }.map { it.label }.distinct()
        // A label that is not found gives -1, clamped to the first colour. Indexes wrap around, so
        // with 10 colours the twelfth tag (index 11) gets colour 1.
        return palette[labels.indexOf(label).coerceAtLeast(0) % palette.size]
    }
}
