/*
 * Runs one deferred action chosen by kind, casting target and argument to the types that kind
 * expects. Each instance holds only a kind and its two operands, and does nothing until run is
 * called. Its branches include restoring a saved playback queue, attaching a player to a media
 * session and snapshotting that player's full state, connecting a controller to a session, and
 * running a task before releasing a latch. Some branches keep the state they touch in a set order,
 * such as storing a map entry before adding a listener.
 */
package unnamed

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import androidx.media3.session.MediaSessionService
import com.garmetix.playback.DylaPlaybackService
import java.util.concurrent.Future
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.launch

/**
 * kind picks the branch in run; if target or argument does not match the types that branch
 * expects, the cast throws when run is called.
 */
internal class MediaCallbackTask(
    val target: Any?,
    val argument: Any?,
    val kind: Byte,
) : Runnable {
    override fun run() {
        // Every value outside 0 to 10 falls into the else branch and is treated as a registry
        // attach.
        when (kind.toInt()) {
            0 -> {
                val host = target as ActivityHost
                val request = argument as HostRequest
                // The request is not handled here; it is wrapped in a HostRequestTask and handed
                // to the host's executor.
                host.executor.execute(HostRequestTask(request, host))
            }

            1 -> {
                val savedQueue = target as SavedQueue?
                val player = argument as PlaylistPlayer
                // A queue is restored only into an empty, unreleased player; a null queue or a
                // player that already has items skips straight to the pendingPlay handling below.
                if (savedQueue != null && player.items.isEmpty() && !player.released) {
                    // Each saved entry becomes a media item; an entry that is not a MediaQueueItem
                    // makes the cast throw.
                    player.items = savedQueue.items
                        .map { PlaylistPlayer.buildMediaItem(it as MediaQueueItem) }
                    player.currentIndex = savedQueue.index
                    player.position = savedQueue.positionMs
                    // The restored queue stays paused here; playback starts only through the
                    // pendingPlay check below.
                    player.playWhenReady = false
                    player.prepareAndSeek(savedQueue.positionMs)
                    player.preloadNeighbors(player.currentIndex, false)
                    player.notifyQueueChanged()
                    if (savedQueue.autoDj) {
                        // Auto DJ is seeded from the current item's mediaId; it is skipped when
                        // the index is out of range or the id is missing or not numeric, for
                        // example "abc" gives null.
                        player.items.getOrNull(player.currentIndex)?.queueItem?.mediaId?.toLongOrNull()
                            ?.let { seedId ->
                                player.scope.launch(block = AutoDjLambda(seedId, player, null))
                            }
                    }
                }
                // restoring is cleared on every path, including when nothing was restored.
                player.restoring = false
                // A play requested while restoring runs once here; pendingPlay is reset either
                // way, so a later run of this branch does not start playback a second time.
                if (player.pendingPlay && !player.released) {
                    player.pendingPlay = false
                    player.play()
                    player.setPlayWhenReady(true)
                } else {
                    player.pendingPlay = false
                }
            }

            // Passes the continuation and its handler context to HandlerContext.H; this branch
            // does nothing else.
            2 -> HandlerContext.H(
                target as CancellableContinuation<*>,
                argument as HandlerContext,
            )

            3 -> {
                val event = target as PendingEvent
                val sink = argument as EventSink
                // Events already marked handled are dropped without reaching the sink.
                if (!event.handled) {
                    sink.accept(event)
                }
            }

            4 -> {
                val owner = target as MediaSessionOwner
                val mediaSessionCompatToken = argument as PlayerHandle
                val stub = owner.legacyStub
                // The new player is stored on the owner before its listener is built and
                // registered.
                owner.player = mediaSessionCompatToken
                val newToken = PlayerHandleListener(owner, mediaSessionCompatToken)
                mediaSessionCompatToken.verifyThread()
                // Under the listeners lock, an adapter already mapped to newToken is reused,
                // otherwise one is created; either way it joins the delegate's listenerSet and is
                // recorded under newToken.
                synchronized(mediaSessionCompatToken.listeners) {
                    var adapter = mediaSessionCompatToken.listeners[newToken] as ListenerAdapter?
                    if (adapter == null) {
                        adapter = ListenerAdapter(mediaSessionCompatToken, newToken)
                    }
                    mediaSessionCompatToken.delegate.listenerSet.add(adapter)
                    mediaSessionCompatToken.listeners[newToken] = adapter
                }
                owner.playerListener = newToken
                // A RemoteException from the controller stub is only logged, so the compat session
                // is still made active afterwards.
                try {
                    stub.controllerStub.onPlayerChanged(0, mediaSessionCompatToken)
                } catch (remoteException: RemoteException) {
                    Logs.warn(
                        "MediaSessionImpl",
                        "Exception in using media1 API",
                        remoteException,
                    )
                }
                (stub.sessionCompat.impl as CompatSessionImpl).mediaSession.setActive(true)
                // The player's current state is read into locals one value at a time to build the
                // snapshot in owner.playerInfo.
                val playerError = mediaSessionCompatToken.playerError()
                val sessionPositionInfo = mediaSessionCompatToken.sessionPositionInfo()
                val positionInfo = mediaSessionCompatToken.positionInfo()
                // positionInfo is read twice in a row, so the current and old position passed to
                // the snapshot come from the same state.
                val oldPositionInfo = mediaSessionCompatToken.positionInfo()
                val playbackParameters = mediaSessionCompatToken.playbackParameters()
                val repeatMode = mediaSessionCompatToken.repeatMode()
                val shuffleModeEnabled = mediaSessionCompatToken.shuffleModeEnabled()
                mediaSessionCompatToken.verifyThread()
                val videoSource = mediaSessionCompatToken.delegate
                videoSource.verifyThread()
                val videoSize = videoSource.state.videoSize
                val timeline = mediaSessionCompatToken.timeline()
                // Fields guarded by a command number fall back to a default when that command is
                // unavailable: playlist metadata to MetadataInfo.EMPTY, volume to 1.0f, audio
                // attributes to AudioSettings.DEFAULT.
                val playlistMetadata =
                    if (mediaSessionCompatToken.isCommandAvailable(18)) mediaSessionCompatToken.playlistMetadata() else MetadataInfo.EMPTY
                val volume = if (mediaSessionCompatToken.isCommandAvailable(22)) mediaSessionCompatToken.volume() else 1.0f
                val audioAttributes =
                    if (mediaSessionCompatToken.isCommandAvailable(21)) mediaSessionCompatToken.audioAttributes() else AudioSettings.DEFAULT
                // Cues come from the delegate's state after both thread checks, or CueSet.EMPTY
                // when command 28 is unavailable.
                val cues = if (mediaSessionCompatToken.isCommandAvailable(28)) {
                    mediaSessionCompatToken.verifyThread()
                    val cueSource = mediaSessionCompatToken.delegate
                    cueSource.verifyThread()
                    cueSource.state.cues
                } else {
                    CueSet.EMPTY
                }
                val deviceInfo = mediaSessionCompatToken.deviceInfo()
                // Without command 23 the device volume is recorded as 0.
                val deviceVolume = if (mediaSessionCompatToken.isCommandAvailable(23)) mediaSessionCompatToken.deviceVolume() else 0
                val isDeviceMuted = mediaSessionCompatToken.isDeviceMuted()
                val playWhenReady = mediaSessionCompatToken.playWhenReady()
                val playbackSuppressionReason = mediaSessionCompatToken.playbackSuppressionReason()
                val playbackState = mediaSessionCompatToken.playbackState()
                val isPlaying = mediaSessionCompatToken.isPlaying()
                val isLoading = mediaSessionCompatToken.isLoading()
                val mediaMetadata = mediaSessionCompatToken.mediaMetadata()
                val seekBackIncrement = mediaSessionCompatToken.seekBackIncrement()
                val seekForwardIncrement = mediaSessionCompatToken.seekForwardIncrement()
                val maxSeekToPreviousPosition = mediaSessionCompatToken.maxSeekToPreviousPosition()
                // Tracks fall back to TrackSet.EMPTY without command 30, while
                // trackSelectionParameters are read from the delegate's state regardless of any
                // command.
                val tracks = if (mediaSessionCompatToken.isCommandAvailable(30)) mediaSessionCompatToken.currentTracks() else TrackSet.EMPTY
                mediaSessionCompatToken.verifyThread()
                val trackSource = mediaSessionCompatToken.delegate
                trackSource.verifyThread()
                val trackSelectionParameters = trackSource.state.trackSelectionParameters
                // The literal 0, 1 and 1.0f arguments are fixed values in the snapshot, not read
                // from the player.
                owner.playerInfo = PlayerSnapshot(
                    playerError,
                    0,
                    sessionPositionInfo,
                    positionInfo,
                    oldPositionInfo,
                    0,
                    playbackParameters,
                    repeatMode,
                    shuffleModeEnabled,
                    videoSize,
                    timeline,
                    0,
                    playlistMetadata,
                    volume,
                    1.0f,
                    audioAttributes,
                    0,
                    cues,
                    deviceInfo,
                    deviceVolume,
                    isDeviceMuted,
                    playWhenReady,
                    1,
                    playbackSuppressionReason,
                    playbackState,
                    isPlaying,
                    isLoading,
                    mediaMetadata,
                    seekBackIncrement,
                    seekForwardIncrement,
                    maxSeekToPreviousPosition,
                    tracks,
                    trackSelectionParameters,
                )
                // Available commands are updated only after playerInfo has been replaced.
                owner.updateAvailableCommands(mediaSessionCompatToken.availableCommands())
            }

            5 -> {
                val stub = target as LegacyStub
                val player = argument as PlayerHandle
                // A new playback state is built from the player and pushed to the compat session
                // on each run.
                stub.sessionCompat.setPlaybackState(stub.createPlaybackState(player))
            }

            6 -> {
                val owner = target as MediaSessionService
                val controllerKey = argument as ControllerKey
                // The controller map belongs to the manager returned by owner.e(null); the session
                // comes from the key itself.
                val session = controllerKey.session
                val manager = owner.e(null)
                val service = manager.service
                val second = manager.controllerMap
                // A controller is built at most once per controllerKey; a repeat run for the same
                // key only resets the session's serviceListener.
                if (!second.containsKey(controllerKey)) {
                    val liCallback = ControllerListener(manager, service, controllerKey)
                    // The connection hints carry a single true flag under this key and are copied
                    // into connectionHints before use.
                    val bundle = Bundle().apply {
                        putBoolean("androidx.media3.session.MediaNotificationManager", true)
                    }
                    val token = session.token
                    // The controller setup below is checked to be running on the main thread.
                    Threads.checkMainThread()
                    val connectionHints = Bundle(bundle)
                    val mainLooper = Looper.getMainLooper()
                    val controllerFuture = ControllerFuture(mainLooper)
                    var mediaSessionCompatToken2: LoaderWrapper? = null
                    // Legacy tokens get a LoaderWrapper around a CachingLoader bound to the
                    // service; other tokens pass null.
                    if (token.impl.isLegacy()) {
                        mediaSessionCompatToken2 = LoaderWrapper(1, CachingLoader(ServiceBinding(service)))
                    }
                    val mediaControllerImplLegacy = SessionController(
                        service,
                        token,
                        connectionHints,
                        liCallback,
                        mainLooper,
                        controllerFuture,
                        mediaSessionCompatToken2,
                    )
                    // Controller initialisation goes to postOrRun with a handler on the main
                    // looper, using the same future the entry will hold.
                    Threads.postOrRun(
                        Handler(mainLooper),
                        ControllerInitTask(controllerFuture, mediaControllerImplLegacy, 0),
                    )
                    // The entry is stored before the ready listener is added, so a repeat run for
                    // this key sees it and builds no second controller.
                    val entry = ControllerEntry(controllerFuture)
                    second[controllerKey] = entry
                    // When the future completes, ControllerReadyTask runs on the manager's main
                    // executor.
                    controllerFuture.addListener(
                        ControllerReadyTask(manager, controllerFuture, liCallback, controllerKey, 0),
                        manager.mainExecutor,
                    )
                }
                // This runs whether or not a controller was created above.
                session.serviceListener = ServiceCallback(owner)
            }

            7 -> {
                val owner = target as DylaPlaybackService
                val settings = argument as NotificationSettings
                // The manager is looked up with the settings and then given them as its
                // notificationSettings.
                owner.e(settings).notificationSettings = settings
            }

            // The load request is submitted with the literal 3 through the holder's loader, which
            // must be a LoaderWrapper.
            8 -> {
                ((target as LoaderHolder).loader as LoaderWrapper).submit(argument as LoadRequest, 3)
            }

            9 -> {
                val runnable = target as Runnable
                val latch = argument as Latch
                // The latch is released even when the runnable throws; the exception still
                // propagates out of run.
                try {
                    runnable.run()
                } finally {
                    latch.release()
                }
            }

            10 -> {
                val abstractJob: AbstractJob = target as ForwardingTask
                val future: Future<*> = argument as ListenableTask
                // A Cancelled value cancels the future with mayInterruptIfRunning false, so a
                // running task is not interrupted.
                if (abstractJob.value is Cancelled) {
                    future.cancel(false)
                }
            }

            else -> {
                val owner = target as RegistryObserver
                val registry = argument as Registry
                // A detached observer is left unattached; otherwise it stores the registry before
                // registering itself.
                if (!owner.detached) {
                    owner.registry = registry
                    registry.register(owner)
                }
            }
        }
    }
}
