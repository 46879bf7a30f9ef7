package com.melrotor.timetable.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.melrotor.timetable.inBackground
import java.util.UUID

/** Creates the worker through WorkManager's own factory and parameters and runs it off the main thread, as its runner does. */
fun runWorker(context: Context, workerClass: Class<out Worker>): ListenableWorker.Result {
    val workManager = WorkManagerImpl.getInstance(context)
    val executor = workManager.workTaskExecutor
    val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            workManager.configuration.executor, executor, workManager.configuration.workerFactory,
            WorkProgressUpdater(workManager.workDatabase, executor), WorkForegroundUpdater(workManager.processor, executor))
    val worker = workManager.configuration.workerFactory
            .createWorkerWithDefaultFallback(context, workerClass.name, params) as Worker
    return inBackground { worker.doWork() }
}
