package net.selnelix.android.transferworker

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import org.robolectric.Shadows.shadowOf

/**
 * Waits (up to 20 s) until no [TransferWorker] is enqueued or running, except those of the
 * transfers [underWay], so that none outlives the test that led to it: WorkManager is one static
 * instance here, and a worker left running calls into an application that its test tore down.
 */
fun awaitTransferWorkers(underWay: Collection<String> = emptyList()) {
    val work = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
    val unfinished = WorkQuery.Builder.fromTags(listOf(TransferWorker::class.java.name))
        .addStates(listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).build()
    repeat(200) {
        val kept = underWay.flatMap { work.getWorkInfosForUniqueWork(it).get() }.map { it.id }.toSet()
        if (work.getWorkInfos(unfinished).get().all { it.id in kept }) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }
    error("a TransferWorker still runs after 20 s")
}
