/*
 * Builds WorkerParameters whose executors all run tasks at once on the calling thread. It uses a
 * fresh random id, no input data or tags and run attempt 0. The progress and foreground updaters
 * return futures that are never completed.
 */
package com.selvolio.android.service.worker

import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executor

/** Parameters for calling a worker's doWork directly, on the test's thread (androidx.work.testing is not at hand). */
fun workerParameters(): WorkerParameters {
    val direct = Executor { it.run() }
    return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, direct,
        WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() })
}
