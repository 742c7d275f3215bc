package unnamed

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.garmetix.core.co.work.CoKnockWorker
import java.util.concurrent.TimeUnit

/**
 * The two Co knock schedules the application sets up at start (the bodies of
 * MediaUtils.schedulePeriodicKnocks and scheduleImmediateKnock, whose class stays held with the
 * other members R8 merged into it).
 */
object CoKnockSchedule {
    private fun connected() = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /** CoKnockWorker every 15 minutes when connected, under "dyla-co-knocks"; KEEP leaves a schedule in place. */
    @JvmStatic
    fun schedulePeriodicKnocks(context: Context) {
        val request = PeriodicWorkRequestBuilder<CoKnockWorker>(15L, TimeUnit.MINUTES).setConstraints(connected()).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("dyla-co-knocks", ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /** One knock as soon as there is a network, retried from 30 s on; KEEP leaves a pending one in place. */
    @JvmStatic
    fun scheduleImmediateKnock(context: Context) {
        val request = OneTimeWorkRequestBuilder<CoKnockWorker>().setConstraints(connected())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS).build()
        WorkManager.getInstance(context).enqueueUniqueWork("dyla-co-knocks-now", ExistingWorkPolicy.KEEP, request)
    }
}
