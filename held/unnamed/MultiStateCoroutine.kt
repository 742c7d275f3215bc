/*
 * Packs five unrelated suspend tasks into one function object. Each public constructor fixes a
 * variant byte and places its arguments in the four slots, and invoke dispatches on that byte,
 * casting the slots and the input back to the types that constructor stored. Only variants 1 and 3
 * read the input, as a flow collector and a coroutine scope. Variants 0 to 3 return Unit, while
 * variant 4 returns the awaited foreground result or null.
 */
package unnamed

import android.content.Context
import com.garmetix.plugin.api.SettingsSchema
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * One suspend block whose work is picked by [variant]; the values it works on are
 * kept in the four slots given to the constructor.
 */
class MultiStateCoroutine private constructor(
    private val variant: Byte,
    private var firstValue: Any?,
    private var secondValue: Any?,
    private var thirdValue: Any?,
    private val payload: Any?,
) : suspend (Any?) -> Any? {

    constructor(fetcher: AudioFetcher, track: TrackItem, coordinator: PlaybackCoordinator, command: PlaybackCommand) :
        this(0, fetcher, track, coordinator, command)

    /**
     * Variant 1 keeps the controller in the third slot and the scope in payload, so the first two
     * slots stay null.
     */
    constructor(autoDj: AutoDjController, scope: String) :
        this(1, null, null, autoDj, scope)

    /**
     * Variant 2 leaves the first slot null and reads only the other three.
     */
    constructor(controller: DownloadController2, url: String, name: String) :
        this(2, null, controller, url, name)

    constructor(crossfader: PlaybackCrossfader) :
        this(3, null, null, null, crossfader)

    constructor(holder: WorkerHolder, worker: WorkRequest, updater: ForegroundUpdater, context: Context) :
        this(4, holder, worker, updater, context)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(input: Any?): Any? {
        // A wrong input type for variant 1 or 3 fails here with ClassCastException.
        when (variant.toInt()) {
            0 -> runFetch()
            1 -> runStream(input as FlowCollector<Any?>, payload as String)
            2 -> runSettings(secondValue as DownloadController2, thirdValue as String, payload as String)
            3 -> runCrossfade(payload as PlaybackCrossfader, input as CoroutineScope)
            else -> return runWorker(
                firstValue as WorkerHolder,
                secondValue as WorkRequest,
                thirdValue as ForegroundUpdater,
                payload as Context,
            )
        }
        return Unit
    }

    private suspend fun runFetch() {
        val fetcher = firstValue as AudioFetcher
        val track = secondValue as TrackItem
        val coordinator = thirdValue as PlaybackCoordinator
        val command = payload as PlaybackCommand

        // Requests for tracks the fetcher does not report as shared are logged and dropped without
        // playing.
        if (!fetcher.isShared(track.id)) {
            Analytics.log('W', "refused a request for a song that is not shared", null)
        } else {
            // The flag is true only when the action equals "playnow" exactly.
            coordinator.playTrack(track, command.action == "playnow", fetcher)
        }
    }

    private suspend fun runStream(collector: FlowCollector<Any?>, scope: String) {
        val autoDj = thirdValue as AutoDjController
        val repository = autoDj.historyRepository

        // The DownloadBlock runs on the IO dispatcher, and its result is emitted back on the
        // caller's context.
        val block = withContext(Dispatchers.IO, DownloadBlock(repository, scope, null))

        collector.emit(block)
    }

    private suspend fun runSettings(controller: DownloadController2, id: String, name: String) {
        // A missing schema ends the task silently, so nothing is run.
        val schema = controller.fetchSchema(id, SettingsSchema::class.java) ?: return
        controller.settingsStore.run(id, StringHelpers.concatTwo("Running ", name), 60000L, LinkReader(schema, name, null, 10))
    }

    private suspend fun runCrossfade(crossfader: PlaybackCrossfader, scope: CoroutineScope) {
        try {
            // The loop ends once the scope is cancelled, or earlier if receive throws.
            while (scope.coroutineContext.isActive) {
                // the target is taken before waiting for the next item
                val target = crossfader.target
                val item = crossfader.queue.receive()
                crossfader.handle(target, item)
            }
        } finally {
            // Clearing the context here covers a normal exit, cancellation and exceptions alike.
            crossfader.context = null
        }
    }

    private suspend fun runWorker(holder: WorkerHolder, worker: WorkRequest, updater: ForegroundUpdater, context: Context): Any? {
        val workerTag = worker.tag
        val info = FutureSupport.awaitForWorker(holder.foregroundInfoFuture(), holder)

        // With no ForegroundInfo the notification is not updated, and the caller gets null.
        if (info == null) {
            Logger3.illegalState(StringHelpers.concatThree("Worker was marked important (", workerTag, ") but did not provide ForegroundInfo"))
            return null
        } else {
            LogManager.get().log(ForegroundLog.TAG, "Updating notification for " + workerTag)
            val workerId: UUID = holder.parameters.id
            val executor = updater.taskExecutor.serialExecutor
            val task = ForegroundTask(updater, workerId, info, context, 6)
            // The foreground update runs as a named task on the updater's serial executor, and its
            // result becomes the return value.
            val setForegroundAsync = FutureBuilders.create(ExecutorTask(executor, "setForegroundAsync", task, 1))
            return ColumnLookup.await(setForegroundAsync)
        }
    }
}
