/*
 * Shows homework grouped by due day and routes list events to other screens. onStart opens a Room
 * flowable over rows not marked as deleting, runs it on the IO scheduler and hands results to a
 * HomeworkObserver built with the view model. The LiveData observer set up in onCreate then
 * buckets each homework by local midnight, sorts each bucket by subject and switches between the
 * list and the all-done block. View callbacks are registered in onStart and removed in onStop.
 */
package com.melrotor.timetable.screens.homeworklist

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import app.util.BackgroundExecutor
import app.data.preference.AllHomeworkQuery
import app.data.preference.Homework
import app.data.preference.HomeworkDao2
import app.timetable.alarm.BaseActivity
import app.timetable.view.CalendarUtils
import app.feedback.FeedbackPreferences
import app.homework.list.HomeworkListView
import app.homework.list.HomeworkListViewImpl
import app.homework.list.HomeworkListViewModel
import app.homework.list.HomeworkObserver
import app.homework.list.SubjectComparator
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.screens.telsatra.TelsaTraActivity
import com.melrotor.timetable.screens.homeworksettings.HomeworkSettingsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class HomeworkListActivity : BaseActivity(), HomeworkListView.Listener {

    /**
     * Created in onCreate before any lifecycle callback that uses it, so onStart can rely on it.
     */
    lateinit var mViewMvc: HomeworkListView
    lateinit var mViewModel: HomeworkListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(HomeworkListViewModel::class.java)
        val inflater = layoutInflater
        val viewHolderFactory = ViewHolderFactory(inflater)
        mViewMvc = HomeworkListViewImpl(inflater, null, viewHolderFactory)
        // Bound to this activity's lifecycle, so updates arrive only while it is at least started.
        mViewModel.homeworks.observe(this, Observer { allHomework ->
            val homeworkByDate = HashMap<Long, ArrayList<Homework>>()

            allHomework.forEach {
                val dueDate = it.dueDate
                val dueDateTime = Calendar.getInstance()
                dueDateTime.setTime(dueDate)
                // Hour 0 plus resetToStartOfDay gives local midnight in the device's
                // default time zone, so day boundaries follow that zone.
                dueDateTime.set(Calendar.HOUR_OF_DAY, 0)
                CalendarUtils.resetToStartOfDay(dueDateTime)

                // Items due at 09:30 and 17:00 on the same day both reduce to that day's midnight
                // millis and land in one list.
                val datedHomeworks = homeworkByDate.getOrPut(dueDateTime.getTimeInMillis()) {
                    ArrayList()
                }
                datedHomeworks.add(it)
            }

            // Rebuilds the map with Date keys and a subject-sorted copy of each list; the map
            // itself keeps no date order.
            val typeSafeHomeworks = homeworkByDate.entries.fold(
                    java.util.HashMap<Date, ArrayList<Homework>>()
            ) { hashMap, dateListEntry ->
                val date = Date(dateListEntry.key)
                val homeworkList: List<Homework> = dateListEntry.value
                val sortedList = homeworkList.sortedWith(SubjectComparator())
                hashMap[date] = ArrayList(sortedList)
                hashMap
            }
            mViewMvc.hideProgress()
            mViewMvc.showHomeworkByDate(typeSafeHomeworks)
            // A day key exists only once an item was added to it, so the map is empty exactly when
            // no homework came in.
            if (typeSafeHomeworks.size > 0) {
                mViewMvc.hideAllDoneBlock()
                mViewMvc.showList()
            } else {
                mViewMvc.showAllDoneBlock()
                mViewMvc.hideList()
            }
        })
        setContentView(mViewMvc.getRootView())
    }

    override fun onResume() {
        super.onResume()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears the notification with id 4444 each time the screen returns to the foreground.
        notificationManager.cancel(4444)
    }

    override fun onStart() {
        super.onStart()
        mViewMvc.addListener(this)
        mViewMvc.showProgress()
        mViewMvc.hideList()

        // The cast exposes the DAO's database for RxRoom; a DAO of another type would throw
        // ClassCastException here.
        val dao = TimetableDatabase.getInstance(this).homeworkDao() as HomeworkDao2
        val getHomeworksQuery = "select * from homework where is_deleting == 0"
        // Zero bind arguments, since the query has no placeholders.
        val roomSQLiteQuery = RoomSQLiteQuery.acquire(getHomeworksQuery, 0)
        // The flowable re-runs the query whenever the homework table changes, so a finish written
        // by HomeworkFinishAction re-emits a list without that item.
        val observable = RxRoom.createFlowable(
                dao.database,
                arrayOf("homework"),
                AllHomeworkQuery(dao, roomSQLiteQuery)
        )
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HomeworkObserver(mViewModel))

        // The subscription is kept on the view model rather than on the activity.
        mViewModel.disposable = disposable
        val preferences = FeedbackPreferences(this)
        // Content is animated only when the feedback preferences ask for it.
        if (preferences.shouldRequestFeedback()) {
            mViewMvc.animateContent()
        }
    }

    override fun onStop() {
        super.onStop()
        mViewMvc.removeListener(this)
    }

    override fun onFabClicked() {
        val intent = Intent(this, TelsaTraActivity::class.java)
        // -1 is passed instead of a real homework id when adding from the fab.
        intent.putExtra("extra_homework_id", -1L)
        startActivity(intent)
    }

    override fun onHomeworkDoneToggled(homework: Homework) {
        val finishAction = HomeworkFinishAction(this, homework)
        // Runs off the main thread because the action writes to the database before showing its
        // snackbar.
        BackgroundExecutor.executor.execute(Runnable(finishAction))
    }

    override fun onHomeworkClicked(homework: Homework) {
        val intent = Intent(this, TelsaTraActivity::class.java)
        // Opens the same screen as the fab, but with the clicked homework's id.
        intent.putExtra("extra_homework_id", homework.id)
        startActivity(intent)
    }

    override fun onSettingsClicked() {
        startActivity(Intent(this, HomeworkSettingsActivity::class.java))
    }

    override fun onBackPressed() {
        // Back simply finishes this activity.
        finish()
    }
}
