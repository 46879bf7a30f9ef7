/*
 * Test helpers shared by the Robolectric tests. They get the started application, run code on the
 * app's background executor, undo process-wide singletons between tests, and wait for a condition
 * while the main looper advances.
 */
package com.melrotor.timetable

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import app.timetable.TimetableDatabaseFactoryProd
import app.util.BackgroundExecutor
import app.util.LazyValue
import com.melrotor.timetable.database.TimetableDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Callable

/** The application of the current test, once its start-up task has run. */
fun startedApp(): TimetableApplication {
    val app = RuntimeEnvironment.getApplication() as TimetableApplication
    // The empty task acts as a barrier: get() returns after it has run, which follows the start-up
    // work when the executor runs tasks in submission order.
    BackgroundExecutor.executor.submit {}.get()
    return app
}

/** Runs block on the app's background thread, where the program touches its database. */
fun <T> inBackground(block: () -> T): T = BackgroundExecutor.executor.submit(Callable(block)).get()

/**
 * Drops the process-wide singletons (database, WorkManager, the view model factory that keeps the
 * first application) that a new process would not have.
 */
fun resetProcessState() {
    // Queued work is waited for before the database is closed. The cached instance is then
    // cleared, and creator is set to TimetableDatabaseFactoryProd whatever it held.
    BackgroundExecutor.executor.submit {}.get()
    val cached = LazyValue::class.java.getDeclaredField("cachedValue").apply { isAccessible = true }
    (cached.get(TimetableDatabase.instance) as TimetableDatabase?)?.close()
    cached.set(TimetableDatabase.instance, null)
    LazyValue::class.java.getDeclaredField("creator").apply { isAccessible = true }
        .set(TimetableDatabase.instance, TimetableDatabaseFactoryProd)
    listOf("sDefaultInstance", "sDelegatedInstance").forEach {
        // Both WorkManager statics are cleared, so the next getInstance initialises against the
        // current application.
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    // FileProvider keeps the roots of the first data directory it saw; each test has its own.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
}

/** Lets the main thread run (its clock moving on) until condition holds, for at most 10 s. */
fun waitUntil(condition: () -> Boolean) {
    // Each round sleeps 10 ms of real time and moves the looper clock 10 ms, so about 1000 rounds
    // run at most before check throws IllegalStateException. A condition that is already true
    // returns at once.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}
