package com.garmetix.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import androidx.media3.session.MediaSessionService

import com.garmetix.engine.NativeAudioEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import unnamed.ArrayChecks
import unnamed.ArtStore
import unnamed.AudioPlayer
import unnamed.AudioSlotPlayer
import unnamed.ButtonBuilder
import unnamed.CachedImageLoader
import unnamed.Checks
import unnamed.ClientProxy
import unnamed.CoManager
import unnamed.CompletedFuture
import unnamed.ComponentOwner
import unnamed.ControlStateStore
import unnamed.ControllerKey
import unnamed.DashState
import unnamed.DataImageLoader
import unnamed.DisplaySizes
import unnamed.EpisodeRepository
import unnamed.FixedList
import unnamed.FixedPosition
import unnamed.FutureCallbackTask
import unnamed.Handlers
import unnamed.ImageLoader
import unnamed.ImageLoaderWrapper
import unnamed.Logger2
import unnamed.MatchCache
import unnamed.MusicRadio
import unnamed.NotificationProvider
import unnamed.NotificationProviderBuilder
import unnamed.OfflineRadioHost
import unnamed.PlaybackCoordinator
import unnamed.PlaybackListener
import unnamed.PlaybackServiceInjector
import unnamed.PlaybackStateRepository
import unnamed.PlayerBase
import unnamed.PlayerExecutor
import unnamed.PlayerState
import unnamed.PlaylistPlayer
import unnamed.PositionSources
import unnamed.RadioRelay
import unnamed.RadioTask
import unnamed.ResourceHelper
import unnamed.ScaledImageLoader
import unnamed.ServiceCallback
import unnamed.ServiceComponentHolder
import unnamed.ServiceComponentImpl
import unnamed.ServiceEventCallback
import unnamed.ServiceTask
import unnamed.SessionBuilder
import unnamed.SessionCallback
import unnamed.SessionConfig
import unnamed.SessionSnapshot
import unnamed.SharedResourceCache
import unnamed.SongFetcher
import unnamed.StatePlayer
import unnamed.StemSplitManager
import unnamed.StopReason
import unnamed.SyncStatusRepository
import unnamed.Tags
import unnamed.TickEmitter
import unnamed.TimeSource
import unnamed.TrackStore
import unnamed.UnpluggedPlayer
import unnamed.UserAuthenticator
import unnamed.YouTubeResolver

/**
 * Hosts the DYLA media session ([ControllerKey]) and the playback engine; the session's player
 * is a [PlaylistPlayer].
 */
class DylaPlaybackService : MediaSessionService(), ComponentOwner {
    private val lock = Any()
    /**
     * Set on the first injectDependencies call so the lateinit fields are assigned only once.
     */
    private var initialized = false

    /**
     * Volatile so the unlocked null check sees a holder published by another thread.
     * Double-checked locking creates at most one holder.
     */
    @Volatile
    private var componentHolder: ServiceComponentHolder? = null

    override fun component(): Any {
        if (componentHolder == null) {
            synchronized(lock) {
                if (componentHolder == null) {
                    componentHolder = ServiceComponentHolder(this)
                }
            }
        }
        return componentHolder!!.component()
    }

    lateinit var engine: NativeAudioEngine
        private set
    lateinit var stems: StemSplitManager
        private set
    lateinit var unplugged: UnpluggedPlayer
        private set
    lateinit var rotation: ControlStateStore
        private set
    lateinit var transitions: AudioSlotPlayer
        private set
    lateinit var autoDj: AudioPlayer
        private set
    lateinit var announcer: ResourceHelper
        private set
    lateinit var covers: ArtStore
        private set
    lateinit var artworkRefresh: TickEmitter
        private set
    lateinit var listening: Tags
        private set
    lateinit var radio: OfflineRadioHost
        private set
    lateinit var enrichment: SyncStatusRepository
        private set
    lateinit var playbackPreferences: PlaybackStateRepository
        private set
    lateinit var trackDao: TrackStore
        private set
    lateinit var sharedResources: SharedResourceCache
        private set
    lateinit var podcastLibrary: EpisodeRepository
        private set
    lateinit var co: CoManager
        private set
    lateinit var youtube: YouTubeResolver
        private set
    lateinit var youtubeMatcher: MatchCache
        private set

    private var mediaSession: ControllerKey? = null
    private var coordinator: PlaybackCoordinator? = null
    private var radioRelay: RadioRelay? = null
    private var musicRadio: MusicRadio? = null
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var playbackController: PlaylistPlayer? = null

    // region Lifecycle

    override fun onCreate() {
        // Must run first, because every lateinit field used below is assigned there. It also calls
        // super.onCreate.
        injectDependencies()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val existingChannel = manager.getNotificationChannel("dyla_now_playing")
        // A channel left below default importance is deleted and created again.
        if (existingChannel == null || existingChannel.importance < NotificationManager.IMPORTANCE_DEFAULT) {
            // Android does not raise the importance of an existing channel through
            // createNotificationChannel. The old one must be deleted for IMPORTANCE_DEFAULT to
            // apply.
            if (existingChannel != null) {
                manager.deleteNotificationChannel("dyla_now_playing")
            }
            val channel = NotificationChannel(
                "dyla_now_playing",
                getString(com.garmetix.app.R.string.dyla_media_notification_channel),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            // No sound, vibration or badge, so the now-playing notification stays quiet at default
            // importance.
            channel.setSound(null, null)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }

        val bm = PlaylistPlayer(
            engine,
            stems,
            rotation,
            transitions,
            autoDj,
            announcer,
            covers,
            listening,
            radio,
            playbackPreferences,
            trackDao,
            podcastLibrary,
            unplugged,
            ServiceCallback(this, 0.toByte()),
            ServiceCallback(this, 1.toByte()),
        )
        playbackController = bm

        coordinator = PlaybackCoordinator(
            engine,
            bm,
            co,
            trackDao,
            ClientProxy(cacheDir.resolve("co-media")),
            cacheDir.resolve("co-work"),
            UserAuthenticator(this, youtubeMatcher, trackDao),
            DashState(this),
        ).also { it.startLoops() }
        // Cleared with null in onDestroy.
        co.channel().onCallback(ServiceCallback(this, 2.toByte()))
        bm.onUnpluggedEnded = ServiceCallback(this, 3.toByte())

        musicRadio = MusicRadio(bm, SongFetcher(youtube), this, ServiceEventCallback(this, 0.toByte()))
            .also { it.start() }

        radioRelay = RadioRelay(bm, radio, this, co, ServiceEventCallback(this, 1.toByte()))
            .also { it.start() }

        // Detached before the new player and listener are attached. onDestroy detaches it again.
        enrichment.detach()
        enrichment.player = bm
        bm.listeners.add(enrichment.playerListener as PlaybackListener)
        enrichment.observe(bm)
        // A separate scope from serviceScope, so serviceScope.cancel() in onDestroy does not
        // cancel processPending.
        val enrichmentScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        enrichment.scope = enrichmentScope
        val lg = enrichment
        enrichmentScope.launch { lg.processPending() }

        // Both callbacks capture bm. onDestroy sets them to null.
        artworkRefresh.onReset = { bm.resetPlayback() }
        artworkRefresh.onSkip = { bm.skipToNext() }

        val sessionImageLoader = ImageLoaderWrapper(1.toByte(), CachedImageLoader(DataImageLoader(this)))
        val sessionBuilder = SessionBuilder(this, bm)
        sessionBuilder.id = "dyla"
        // Falls back to a bare launcher intent when the package has no launch intent.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // API 31 and up requires an explicit mutability flag on a PendingIntent. FLAG_IMMUTABLE
        // satisfies it.
        val sessionActivity = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            // isActivity exists only from API 31, so older versions skip this check.
            Checks.checkArgument(sessionActivity.isActivity)
        }
        sessionBuilder.sessionActivity = sessionActivity
        sessionBuilder.imageLoader = sessionImageLoader

        val buttons = arrayOfNulls<Any>(3)
        val previous = ButtonBuilder(57413)
        previous.setCommand(7)
        previous.setSlot(2)
        previous.displayName = getString(com.garmetix.app.R.string.dyla_media_previous)
        buttons[0] = previous.build()
        val playPause = ButtonBuilder(57399)
        playPause.setCommand(1)
        playPause.setSlot(1)
        playPause.displayName = getString(com.garmetix.app.R.string.dyla_media_play_pause)
        buttons[1] = playPause.build()
        val next = ButtonBuilder(57412)
        next.setCommand(9)
        next.setSlot(3)
        next.displayName = getString(com.garmetix.app.R.string.dyla_media_next)
        buttons[2] = next.build()
        // Fails if any of the three button slots is still null.
        ArrayChecks.requireNonNullElements(3, buttons)
        sessionBuilder.mediaButtons = FixedList.copyOf(FixedList.wrap(3, buttons))
        sessionBuilder.callback = SessionCallback(28.toByte(), bm)
        sessionBuilder.showPlayButton = false

        // Building twice fails here, because built is set right after the check.
        Checks.checkState(!sessionBuilder.built)
        sessionBuilder.built = true
        val context = sessionBuilder.context
        val imageSize = SessionConfig.imageSize.get() as Int
        var baseLoader = sessionBuilder.imageLoader
        if (baseLoader == null) {
            val dataLoader = DataImageLoader(context)
            // The limit is one below twice the image size. For example, an imageSize of 500 gives
            // 999.
            dataLoader.limit = imageSize * 2 - 1
            baseLoader = CachedImageLoader(dataLoader)
            sessionBuilder.imageLoader = baseLoader
        }
        var loader: ImageLoader = DataImageLoader(imageSize, baseLoader)
        sessionBuilder.imageLoader = loader
        // The display-based scaling is applied only on API 29.
        if (sdk == 29) {
            // Image limits of a sixth of the display size, in both orientations, computed once.
            val cachedSizes = SessionBuilder.displaySizes
            var sizes = cachedSizes.get() as DisplaySizes?
            if (sizes == null) {
                val display = context.getSystemService(WindowManager::class.java)!!.defaultDisplay
                val size = Point()
                display.getSize(size)
                val realSize = Point()
                display.getRealSize(realSize)
                val realHeight = realSize.y
                val realWidth = realSize.x
                // This swaps the real width and height, then subtracts the decor insets. Example:
                // real 1080x2340 with usable 1080x2210 gives 2340x950.
                val rotated = Point(realHeight - (realWidth - size.x), realWidth - (realHeight - size.y))
                // Continuing that example, the limits are max(180, 368) = 368 and max(390, 158) =
                // 390.
                val limits = intArrayOf(
                    Math.max(size.x / 6, size.y / 6),
                    Math.max(rotated.x / 6, rotated.y / 6),
                )
                sizes = DisplaySizes(2, limits)
                // Stored in the shared SessionBuilder holder, so later sessions skip the display
                // query.
                cachedSizes.set(sizes)
            }
            loader = ScaledImageLoader(loader, sizes, 14.toByte())
            sessionBuilder.imageLoader = loader
        }
        // Wrapped last, so this wrapper is the outermost loader the session receives.
        sessionBuilder.imageLoader = ImageLoaderWrapper(1.toByte(), loader)
        mediaSession = ControllerKey(
            sessionBuilder.context,
            sessionBuilder.id,
            sessionBuilder.player,
            sessionBuilder.sessionActivity,
            sessionBuilder.commandButtons,
            sessionBuilder.mediaButtons,
            sessionBuilder.customLayout,
            sessionBuilder.callback,
            sessionBuilder.extras,
            sessionBuilder.sessionExtras,
            sessionBuilder.imageLoader,
            sessionBuilder.showPlayButton,
        )

        val providerBuilder = NotificationProviderBuilder(this)
        providerBuilder.channelId = "dyla_now_playing"
        providerBuilder.channelNameRes = com.garmetix.app.R.string.dyla_media_notification_channel
        providerBuilder.notificationIdSource = Logger2(15.toByte())
        Checks.checkState(!providerBuilder.built)
        val provider = NotificationProvider(providerBuilder)
        // Marked built only after the provider is constructed. The check above rejects reuse of
        // the builder.
        providerBuilder.built = true
        provider.smallIconRes = com.garmetix.app.R.drawable.ic_dyla_media
        Handlers.runOn(n, ServiceTask(this, provider, 7.toByte()))
    }

    /**
     * Every controller gets the same session. This is null before onCreate assigns it and after
     * onDestroy.
     */
    override fun onGetSession(controllerInfo: SessionSnapshot): ControllerKey? = mediaSession

    override fun onDestroy() {
        serviceScope.cancel()
        musicRadio?.stop()
        musicRadio = null
        radioRelay?.stop()
        radioRelay = null
        coordinator?.stopLoops()
        coordinator = null
        co.channel().onCallback(null)
        // Restores the shared engine to full volume.
        engine.setVolume(1f)
        // Saved before the player is torn down. The saveState call inside the teardown block runs
        // after cancelPending.
        playbackController?.saveState()
        enrichment.detach()
        artworkRefresh.onReset = null
        artworkRefresh.onSkip = null
        val session = mediaSession
        if (session != null) {
            // Release the session's player first, then the session itself.
            val player = session.player() as StatePlayer
            player.checkThread()
            val previousState = player.state
            // The player teardown runs only when the player accepts command 32. Otherwise only the
            // session is released.
            if (player.canHandle(32)) {
                val bm2 = player as PlaylistPlayer
                bm2.cancelPending()
                bm2.reporter.report(StopReason.Interrupted)
                bm2.saveState()
                bm2.closed = true
                bm2.active = false
                bm2.scope.cancel()
                val radioHost = bm2.radio
                radioHost.listener = null
                bm2.releaseOutputs()
                bm2.podcastSession?.release()
                bm2.youtubeSession?.release()
                bm2.unplugged?.attach(null)
                radioHost.post(RadioTask(radioHost, 4.toByte()))
                bm2.announcer.listeners.remove(bm2.announcerListener)
                // shutdownNow interrupts running tasks and drops queued ones, so no work remains
                // after release.
                bm2.loadExecutor.shutdownNow()
                bm2.releaseSlots()
                bm2.analysisExecutor.shutdownNow()
                bm2.prefetchExecutor.shutdownNow()
                val future = CompletedFuture.DONE
                val pending = player.pendingOperations
                // With nothing pending, the player moves straight to its placeholder state.
                // Otherwise a completed future is queued, and the previous state stays until that
                // future's listener runs.
                if (pending.isEmpty()) {
                    player.updateState(player.placeholderState(), false, false)
                } else {
                    pending.add(future)
                    player.updateState(previousState, false, false)
                    future.addListener(
                        FutureCallbackTask(player, future, 13.toByte()),
                        PlayerExecutor(3.toByte(), player),
                    )
                }
                // Set after the last updateState, and the listeners are released only then.
                player.released = true
                player.listeners.release()
                val builder = player.state.buildUpon()
                builder.playbackState = 1
                builder.positionHint = PositionSources.UNSET
                val timeSource = player.clockSource as TimeSource
                // Freezes the last content position into the final idle state. The position is
                // resolved against the player's clock.
                val position = StatePlayer.resolvePosition(
                    previousState.contentPosition.get(),
                    previousState,
                    timeSource,
                )
                builder.contentPosition = FixedPosition(position)
                builder.adPosition = previousState.adPosition
                player.state = PlayerState(builder)
            }
            try {
                // The id is removed under the shared lock so a later session can register the same
                // id.
                synchronized(ControllerKey.lock) {
                    ControllerKey.sessionIds.remove(session.impl.id)
                }
                // A failure here is swallowed, so the fields below are still cleared and
                // super.onDestroy still runs.
                session.impl.release()
            } catch (e: Exception) {
                // Failures while releasing the session are ignored.
            }
        }
        mediaSession = null
        playbackController = null
        // Called last, after every component above has been stopped.
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        playbackController?.saveState()
        val player = mediaSession?.player()
        // The service keeps running after the task is removed only while something is playing and
        // the queue is not empty.
        if (player == null || !(player as StatePlayer).isPlaying() || (player as PlayerBase).itemCount() == 0) {
            stopSelf()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Covers TRIM_MEMORY_RUNNING_LOW and every higher level, including the background levels.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            playbackController?.trimCaches(true)
        }
    }

    // endregion
    fun injectDependencies() {
        // A repeated call skips injection but still reaches super.onCreate below.
        if (!initialized) {
            initialized = true
            val dyla = ((component() as PlaybackServiceInjector) as ServiceComponentImpl).application
            engine = dyla.nativeAudioEngine.get()
            stems = dyla.stemSplitManager.get()
            unplugged = dyla.unpluggedPlayer.get()
            rotation = dyla.controlStateStore.get()
            transitions = dyla.audioSlotPlayer.get()
            autoDj = dyla.audioPlayer.get()
            announcer = dyla.resourceHelper.get()
            covers = dyla.artStore.get()
            artworkRefresh = dyla.tickEmitter.get()
            listening = dyla.tags.get()
            radio = dyla.offlineRadioHost.get()
            // Built here as a new instance for each service rather than taken from the application
            // graph.
            enrichment = SyncStatusRepository(
                dyla.syncRecordDao.get(),
                dyla.listeningEventDao.get(),
                dyla.trackAnalyzer.get()
            )
            playbackPreferences = dyla.playbackStateRepository.get()
            trackDao = dyla.trackStore()
            sharedResources = dyla.sharedResourceCache.get()
            podcastLibrary = dyla.podcastLibrary.get()
            co = dyla.playbackCoordinator.get()
            youtube = dyla.youTubeResolver.get()
            youtubeMatcher = dyla.musicControlsRegistry.get()
        }
        // Runs after the fields are assigned. onCreate depends on this, because it calls
        // injectDependencies instead of super.onCreate.
        super.onCreate()
    }

    companion object {
        @JvmField
        val DEFAULT_ID = 0
    }
}
