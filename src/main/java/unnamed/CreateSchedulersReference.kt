/*
 * Builds the two schedulers used for background work. JobSchedulerBackend hands work to the
 * platform job service, and ConstraintScheduler runs work when the conditions reported by the
 * trackers are met. SystemJobService is enabled before either scheduler is returned, so the job
 * service is switched on whenever this list exists.
 */
package unnamed

import android.content.Context
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.Configuration as ProcessContext
import androidx.work.Logger as LogManager
import androidx.work.impl.Processor as ListenerRegistry
import androidx.work.impl.Scheduler as BackgroundScheduler
import androidx.work.impl.WorkLauncherImpl as ParallelAnalysisCoordinator
import androidx.work.impl.background.greedy.GreedyScheduler as ConstraintScheduler
import androidx.work.impl.background.systemjob.SystemJobScheduler as JobSchedulerBackend
import androidx.work.impl.constraints.trackers.Trackers as ConstraintTrackers
import androidx.work.impl.utils.PackageManagerHelper as ComponentEnabler
import androidx.work.impl.utils.taskexecutor.TaskExecutor as TaskConfig

/** Creates the job-service scheduler and the constraint-driven scheduler. */
internal object CreateSchedulersReference {
    operator fun invoke(
        context: Context,
        configuration: ProcessContext,
        taskExecutor: TaskConfig,
        database: WorkDatabase,
        trackers: ConstraintTrackers,
        processor: ListenerRegistry
    ): kotlin.collections.List<BackgroundScheduler> {
        val jobScheduler = JobSchedulerBackend(context, database, configuration)
        // Enable SystemJobService
        ComponentEnabler.setComponentEnabled(context, SystemJobService::class.java, true)
        LogManager.get().info(LogManager.tagWithPrefix("Schedulers"), "Created SystemJobScheduler and enabled SystemJobService")
        // ParallelAnalysisCoordinator wraps the processor and task executor, and it is the only
        // launcher passed to ConstraintScheduler.
        val api = ParallelAnalysisCoordinator(processor, taskExecutor)
        val audioFxExecutor = ConstraintScheduler(context, configuration, trackers, processor, api, taskExecutor)
        // The list holds exactly these two schedulers, with the job-service one first.
        return kotlin.collections.listOf<BackgroundScheduler>(jobScheduler, audioFxExecutor)
    }
}
