/*
 * Runs the background media session. On creation it pulls its collaborators from the dependency
 * component, builds one PlaylistPlayer from them, and hands that player to the playback
 * coordinator, MusicRadio, RadioRelay, enrichment and artwork hooks before exposing it through a
 * MediaSession with a media notification. Control goes onCreate, then injectDependencies, then the
 * player and its helpers, then the session and notification provider. onDestroy stops the helpers,
 * detaches the callbacks, saves playback state and only then releases the player and session. The
 * lateinit collaborator fields are valid only after injectDependencies has run.
 */
package com.garmetix.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Handler

import androidx.media3.common.Player
import androidx.media3.datasource.DataSourceBitmapLoader
import androidx.media3.session.CacheBitmapLoader
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import com.garmetix.engine.NativeAudioEngine
import dagger.hilt.android.internal.managers.ServiceComponentManager as ServiceComponentHolder
import dagger.hilt.internal.GeneratedComponentManager as ComponentOwner
import com.google.common.collect.ImmutableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import unnamed.ArtStore
import unnamed.AudioPlayer
import unnamed.AudioRequest
import unnamed.AudioSlotPlayer
import unnamed.ClientProxy
import unnamed.ControlStateStore
import unnamed.DashState
import unnamed.EngineEvents as ResourceHelper
import unnamed.EpisodeRepository
import unnamed.LinkSessionManager as CoManager
import unnamed.ListeningTracker as Tags
import unnamed.MatchCache
import unnamed.MusicRadio
import unnamed.OfflineRadioHost
import unnamed.Message2
import unnamed.PlaybackCoordinator
import unnamed.PlaybackServiceLambda as ServiceCallback
import unnamed.PlaybackStateRepository
import unnamed.PlaylistPlayer
import unnamed.RadioRelay
import unnamed.ServiceComponentImpl
import unnamed.ServiceEventCallback
import unnamed.SessionCallback
import unnamed.SharedResourceCache
import unnamed.SongFetcher
import unnamed.StemSplitManager
import unnamed.SyncStatusRepository
import unnamed.TickEmitter
import unnamed.TrackStore
import unnamed.UnpluggedPlayer
import unnamed.YoutubeResolver as UserAuthenticator
import unnamed.YouTubeResolver
import unnamed.YouTubeAudioPlayer

/**
 * Hosts the DYLA media session ([MediaSession]) and the playback engine; the session's player
 * is a [PlaylistPlayer].
 */
class DylaPlaybackService : MediaSessionService(), ComponentOwner<Any> {
    /**
     * Guards the one-time creation of componentHolder in generatedComponent.
     */
    private val lock = Any()
    /**
     * Set on the first injectDependencies call so the collaborator fields are assigned once per
     * service instance.
     */
    private var initialized = false

    @Volatile
    private var componentHolder: ServiceComponentHolder? = null

    override fun generatedComponent(): Any {
        // Double-checked locking: the unlocked check skips the lock once the holder exists. The
        // second check inside the lock keeps two threads from each creating a holder. @Volatile on
        // the field makes the finished holder visible to other threads.
        if (componentHolder == null) {
            synchronized(lock) {
                if (componentHolder == null) {
                    componentHolder = ServiceComponentHolder(this)
                }
            }
        }
        // The !! cannot fail here because the branch above assigns the holder before this line is
        // reached.
        return componentHolder!!.generatedComponent()
    }

    /**
     * Each lateinit collaborator below is assigned only in injectDependencies; reading one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var engine: NativeAudioEngine
        private set
    internal lateinit var stems: StemSplitManager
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
    internal lateinit var enrichment: SyncStatusRepository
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

    /**
     * The nullable objects here stay null until onCreate creates them and are set back to null in
     * onDestroy.
     */
    private var mediaSession: MediaSession? = null
    private var coordinator: PlaybackCoordinator? = null
    private var radioRelay: RadioRelay? = null
    private var musicRadio: MusicRadio? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the others. onDestroy cancels this
     * scope first, after which it launches nothing.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var playbackController: PlaylistPlayer? = null

    // region Lifecycle

    override fun onCreate() {
        injectDependencies()
        // Looking the channel up by id first leaves an existing channel, with any settings the
        // user changed, untouched.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val existingChannel = manager.getNotificationChannel("dyla_now_playing")
        // The channel is created only when it does not exist yet.
        if (existingChannel == null) {
            // Android does not raise the importance of an existing channel through
            // createNotificationChannel. Deleting it and creating it again under the same id
            // restores its old settings.
            val channel = NotificationChannel(
                "dyla_now_playing",
                getString(com.garmetix.app.R.string.dyla_media_notification_channel),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            // Sound, vibration and badge are all off so the media notification stays silent;
            // VISIBILITY_PUBLIC shows its full content on the lock screen.
            channel.setSound(null, null)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }

        // This one PlaylistPlayer is the session's player, the coordinator's and radios' player
        // and the enrichment target, so they all act on the same object. It needs the collaborator
        // fields, which is why injectDependencies runs first.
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
            ServiceCallback(this, 0.toByte()) as (Handler) -> AudioRequest?,
            ServiceCallback(this, 1.toByte()) as (Handler) -> YouTubeAudioPlayer?,
        )
        // Kept so onDestroy, onTaskRemoved and onTrimMemory can reach the player directly.
        playbackController = bm

        // startLoops is called at once, so the coordinator runs from creation until onDestroy
        // calls shutdown.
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
        // onDestroy detaches this callback by passing null, so the channel keeps no reference to a
        // destroyed service.
        co.channel().onCallback(ServiceCallback(this, 2.toByte()))
        bm.onUnpluggedEnded = ServiceCallback(this, 3.toByte())

        musicRadio = MusicRadio(bm, SongFetcher(youtube), this, ServiceEventCallback(this, 0.toByte()))
            .also { it.start() }

        // Both MusicRadio and this relay start on creation; onDestroy stops each and drops its
        // reference.
        radioRelay = RadioRelay(bm, radio, this, co, ServiceEventCallback(this, 1.toByte()))
            .also { it.start() }
        // host: the music ducks under the radio host's voice (the engine's duck gain, as for the walkie-talkie).
        radio.audioDucker = Message2 { ducked -> ServiceCallback(this, 2.toByte()).invoke(if (ducked) 0.25f else 1f) }

        // Called before the new player, listener and scope are attached, and called again in
        // onDestroy.
        enrichment.reset()
        enrichment.player = bm
        bm.addListener(enrichment.listener as Player.Listener)
        enrichment.observe(bm)
        // Main.immediate runs launched work at once when the caller is already on the main thread.
        // SupervisorJob keeps a failing child from cancelling processPending.
        val enrichmentScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        enrichment.scope = enrichmentScope
        val lg = enrichment
        enrichmentScope.launch { lg.processPending() }

        // Both hooks capture bm; onDestroy sets them back to null.
        artworkRefresh.onReset = { bm.resetPlayback() }
        artworkRefresh.onSkip = { bm.skipToNext() }

        val sessionBuilder = MediaSession.Builder(this, bm)
        sessionBuilder.setId("dyla")
        // If the package has no launch intent, a generic MAIN/LAUNCHER intent is used instead.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity forward
        // instead of stacking a new one.
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its extras with this
        // intent's.
        val sessionActivity = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        sessionBuilder.setSessionActivity(sessionActivity)
        // CacheBitmapLoader keeps the last loaded bitmap, so repeated requests for the same
        // artwork are not loaded again.
        sessionBuilder.setBitmapLoader(CacheBitmapLoader(DataSourceBitmapLoader(this)))

        // Previous, play/pause and next, by their icon code points (CommandButton.ICON_*).
        val previous = CommandButton.Builder(57413)
            .setPlayerCommand(7)
            .setSlots(2)
            .setDisplayName(getString(com.garmetix.app.R.string.dyla_media_previous))
            .build()
        val playPause = CommandButton.Builder(57399)
            .setPlayerCommand(1)
            .setSlots(1)
            .setDisplayName(getString(com.garmetix.app.R.string.dyla_media_play_pause))
            .build()
        val next = CommandButton.Builder(57412)
            .setPlayerCommand(9)
            .setSlots(3)
            .setDisplayName(getString(com.garmetix.app.R.string.dyla_media_next))
            .build()
        // The list order is previous, play/pause, next; each button's slot is set on its own
        // builder above.
        sessionBuilder.setMediaButtonPreferences(ImmutableList.of(previous, playPause, next))
        sessionBuilder.setCallback(SessionCallback(28.toByte(), bm))
        sessionBuilder.setShowPlayButtonIfPlaybackIsSuppressed(false)
        mediaSession = sessionBuilder.build()

        // The channel id matches the channel created at the top of onCreate, so the media
        // notification posts to that silent channel.
        val provider = DefaultMediaNotificationProvider.Builder(this)
            .setChannelId("dyla_now_playing")
            .setChannelName(com.garmetix.app.R.string.dyla_media_notification_channel)
            .setNotificationId(DefaultMediaNotificationProvider.DEFAULT_NOTIFICATION_ID)
            .build()
        provider.setSmallIcon(com.garmetix.app.R.drawable.ic_dyla_media)
        setMediaNotificationProvider(provider)
    }

    /**
     * Every controller gets the same session; after onDestroy this returns null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // Cancelled first, so no job launched in this scope keeps running while the objects below
        // are torn down.
        serviceScope.cancel()
        musicRadio?.stop()
        musicRadio = null
        radioRelay?.stop()
        radioRelay = null
        radio.audioDucker = null
        coordinator?.shutdown()
        coordinator = null
        co.channel().onCallback(null)
        // Puts the engine's master gain back to 1f before the player is saved and released.
        engine.setMasterGain(1f)
        // State is saved here, before the player is released further down.
        playbackController?.saveState()
        enrichment.reset()
        artworkRefresh.onReset = null
        artworkRefresh.onSkip = null
        val session = mediaSession
        if (session != null) {
            // Release the session's player first (PlaylistPlayer.handleRelease ends the listening,
            // saves the queue and lets go of the decks), then the session itself.
            session.player.release()
            // Wrapping release means an exception from it still lets mediaSession and
            // playbackController be cleared and super.onDestroy run.
            try {
                session.release()
            } catch (e: Exception) {
                // Failures while releasing the session are ignored.
            }
        }
        mediaSession = null
        playbackController = null
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the task saves state, but the service stops only when there is no player,
        // nothing is playing, or the queue is empty. A playing, non-empty queue keeps the service
        // alive.
        playbackController?.saveState()
        val player = mediaSession?.player
        if (player == null || !player.isPlaying || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Trim levels are ordered numerically: RUNNING_LOW and every higher level, such as
        // RUNNING_CRITICAL, UI_HIDDEN or BACKGROUND, trim caches. RUNNING_MODERATE is lower and
        // does not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            playbackController?.trimCaches(true)
        }
    }

    // endregion
    fun injectDependencies() {
        // Because initialized is set before any assignment, a second call does not replace
        // collaborators already handed to the player.
        if (!initialized) {
            initialized = true
            // The cast expects the component from generatedComponent to be a ServiceComponentImpl;
            // any other type throws ClassCastException here.
            val dyla = (generatedComponent() as ServiceComponentImpl).application
            engine = dyla.nativeAudioEngineProvider.get()
            stems = dyla.stemSeparatorProvider.get()
            unplugged = dyla.radioBreakPlayerProvider.get()
            rotation = dyla.controlStateStoreProvider.get()
            transitions = dyla.timeStretcherProvider.get()
            autoDj = dyla.playerControllerProvider.get()
            // The engine's announcer and the listening count have no binding in the component:
            // each service makes its own, like the enrichment below.
            announcer = ResourceHelper()
            covers = dyla.deviceInfoProvider.get()
            artworkRefresh = dyla.requestThrottleProvider.get()
            listening = Tags(this)
            radio = dyla.offlineRadioHostProvider.get()
            enrichment = SyncStatusRepository(
                dyla.syncRecordDao.get(),
                dyla.listeningEventDao.get(),
                dyla.trackAnalyzer.get()
            )
            playbackPreferences = dyla.playbackStateRepositoryProvider.get()
            trackDao = dyla.secondaryDao()
            sharedResources = dyla.feedFetcherProvider.get()
            podcastLibrary = dyla.feedRepositoryProvider.get()
            co = dyla.localStoreProvider.get()
            youtube = dyla.youTubeResolverProvider.get()
            youtubeMatcher = dyla.youTubeSearchProvider.get()
        }
        // MediaSessionService's onCreate runs from here, after the fields are assigned, and runs
        // on every call whether or not the assignments were skipped.
        super.onCreate()
    }

    companion object {
        @JvmField
        val DEFAULT_ID = 0

        /** Read by code that only needs this class initialised. */
        @JvmField
        val INIT_MARKER = 0
    }
}
