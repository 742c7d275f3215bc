/*
 * Packs one of several suspend actions into a single object. The constructor stores two untyped
 * operands and a kind byte. invoke casts the operands to the types that kind expects and runs the
 * matching branch. Values 0 through 11 each select a branch, and any other byte falls through to
 * TrackStore.write. The private helpers below hold the longer branches: showing the toolbar,
 * publishing the closer, accepting an invite, resolving on the IO dispatcher and looking up
 * captions.
 */
package unnamed

import android.os.Looper
import android.view.ActionMode
import com.garmetix.plugin.api.LinkImporter
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.SettingsSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuspendTask2(
    private val first: Any?,
    private val second: Any?,
    private val kind: Byte,
) : suspend () -> Any? {
    /**
     * The operands are cast before any work starts, so if a kind is paired with the wrong operand
     * types the call fails with a ClassCastException.
     */
    override suspend fun invoke(): Any? = when (kind) {
        0.toByte() -> runToolbar(first as TextToolbarHandler, second as Context3)
        1.toByte() -> runCloser(first as StateHolder, second as ChannelCloser)
        2.toByte() -> acceptInvite(first as PlaybackViewModel, second as PlayerController)
        3.toByte() -> (first as YoutubeResolver).resolveOnIo(second as EpisodeDto)
        // Wraps the caller's function in a DatabaseTransaction and passes it to transact with
        // false as the first argument. Whatever transact returns becomes the result of invoke.
        4.toByte() -> (first as AppDatabase).let { db ->
            val transaction = DatabaseTransaction(
                db,
                null,
                second as Function1<Any?, Any?>,
                0,
            )
            db.transact(false, transaction)
        }
        // Unit is returned explicitly, so this branch yields Unit whatever the call returns;
        // branches 6, 10 and the fallback do the same.
        5.toByte() -> {
            PlaylistRepository.ensureRecord(first as PlaylistRepository, second as CacheEntry)
            Unit
        }
        6.toByte() -> {
            (first as EnrichmentScheduler).enqueueLocked(second as String)
            Unit
        }
        7.toByte() -> fetchCaptionTriple(first as AutoDjController, second as String)
        8.toByte() -> (first as LinkImporter).preview(second as String)
        9.toByte() -> PlaylistSync.insertPlaylist(first as ScopeImpl, second as PlaylistEntity)
        10.toByte() -> {
            (first as SettingsSchema).onAction(second as String)
            Unit
        }
        11.toByte() -> (first as suspend (PodcastDirectory) -> Any?)
            .invoke(second as PodcastDirectory)
        else -> {
            // Catches every byte outside 0 through 11, including negative values, so an unexpected
            // kind still tries to cast first to TrackDao.
            TrackStore.write(first as TrackDao, second as List<*>)
            Unit
        }
    }

    private suspend inline fun runToolbar(
        toolbar: TextToolbarHandler,
        context: Context3,
    ) {
        // The job and view are read once up front, and the finally block cancels this same job.
        val showJob = toolbar.showJob
        val view = toolbar.view
        val actions = ActionChannel()
        var callback: ToolbarCallback = ToolbarCallbackImpl(
            actions,
            ResultLambda(toolbar, context, 0),
            ResultLambda(toolbar, context, 1),
            view,
        )
        // The onSelection hook may replace the default callback; if the hook is null or returns
        // null, the default is kept.
        callback = toolbar.onSelection?.invoke(callback) ?: callback
        // If the view has no handler, the looper is compared with null, so this is true only on a
        // thread without a Looper.
        val onMainThread = Looper.myLooper() == view.handler?.looper
        if (!onMainThread) {
            // An earlier request that has not run yet is removed, so repeated off-thread calls
            // leave one runnable posted, which the cleanup below can remove.
            toolbar.pendingRequest?.let { view.removeCallbacks(it) }
            val show = BackgroundTask(
                toolbar,
                callback,
                actions,
                0,
            ).also {
                // The request is stored on the toolbar so that a later call or the finally block
                // can remove it if it has not run yet.
                toolbar.pendingRequest = it
            }
            view.post(show)
        } else {
            val mode = view.startActionMode(
                ActionModeWrapper(callback),
                ActionMode.TYPE_FLOATING,
            ) ?: return
            toolbar.actionMode = mode
        }
        try {
            // Suspends until the toolbar reports back on the channel.
            actions.channel.receive()
        } finally {
            // This runs on a normal return and on cancellation alike, so the show job is cancelled
            // and the toolbar hidden even when the waiting coroutine is cancelled.
            showJob.cancel()
            val onMainThread2 = Looper.myLooper() == view.handler?.looper
            if (!onMainThread2) {
                // The hide runnable is created once and cached on the toolbar, so later off-thread
                // cleanups post the same instance.
                val hide = toolbar.hideRunnable ?: HideRunnable(
                    0,
                    toolbar,
                ).also {
                    toolbar.hideRunnable = it
                }
                view.post(hide)
            } else {
                toolbar.actionMode?.finish()
            }
            toolbar.pendingRequest?.let { view.removeCallbacks(it) }
            // The mode is cleared in both branches, so the next run starts with no recorded mode.
            toolbar.actionMode = null
        }
    }

    // Publishes the closer while waiting for its signal, then clears it.
    private suspend inline fun runCloser(
        holder: StateHolder,
        closer: ChannelCloser,
    ) {
        val state = holder.state
        try {
            state.value = closer
            // If this receive is cancelled, finally still resets the state to null, so the holder
            // never keeps the closer after this call ends.
            closer.signal.receive()
        } finally {
            state.value = null
        }
    }

    private suspend inline fun acceptInvite(
        viewModel: PlaybackViewModel,
        controller: PlayerController,
    ) {
        // A null peer selects the "too late" log line and the status message that asks for a new
        // invite.
        val peer = viewModel.repository.pairing.sendAnswer(controller)
        DebugLog.log(
            'I',
            peer?.let {
                "paired with ${it.displayName} (${DebugLog.describe(it.peerId)}): accepted their invite"
            }
                ?: "invite accepted too late: someone answered first",
            null,
        )
        // The destination is reset to HOME in both outcomes.
        viewModel.uiState.value = HomeDestination.HOME
        viewModel.statusMessage.value = peer?.let {
            val name = it.displayName
            "You and $name are paired. Tap $name to listen together."
        }
            ?: "Someone else used this invite first. Ask for a new one."
    }

    /**
     * IoTask runs on Dispatchers.IO while the caller suspends, and its result is returned.
     */
    private suspend fun YoutubeResolver.resolveOnIo(
        episode: EpisodeDto,
    ): Any? = withContext(
        Dispatchers.IO,
        IoTask(this@resolveOnIo, episode, null, 9),
    )

    // Looks up captions for the video id without its "yt:" prefix.
    private suspend inline fun fetchCaptionTriple(
        source: AutoDjController,
        videoId: String,
    ): Triple<String, Boolean, String>? {
        val captions = source.dataStore.fetchCaptions(
            videoId.removePrefix("yt:"),
        )
        // A null lookup gives null. Otherwise the triple holds the lrc text, the generated flag
        // and the language, in that order.
        return captions?.let { Triple(it.lrc, it.generated, it.language) }
    }
}
