package com.garmetix.playback

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import com.garmetix.core.database.DylaDatabase
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.DatabaseComponent
import unnamed.PlayerHolder
import unnamed.TrackConversions
import unnamed.awaitMain
import unnamed.runMainUntil
import unnamed.writeTestWav

/** The playback service as the app starts it and connects to it (PlayerHolder's MediaController). */
@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private val component get() = app.generatedComponent() as DatabaseComponent
    private val db get() = component.databaseProvider.get() as DylaDatabase
    private val running = ArrayList<ServiceController<DylaPlaybackService>>()

    // Sessions are registered by id for the whole JVM: each test's service ends with it.
    @After
    fun stop() = running.forEach { it.destroy() }

    /** The service as Android creates it; binding to it (the media3 session interface) reaches its session. */
    private fun startService(): ServiceController<DylaPlaybackService> {
        val service = Robolectric.buildService(DylaPlaybackService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DylaPlaybackService::class.java), binder)
        running += service
        return service
    }

    /** Library tracks of the given lengths, as the library import stores them. */
    private fun tracks(vararg lengthsMs: Int): List<MediaItem> = lengthsMs.mapIndexed { i, ms ->
        val id = i + 1
        val path = writeTestWav(File(tmp.root, "t$id.wav"), ms).path
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, 'A', '', ?, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
            arrayOf<Any>(id, "h$id", path, "T$id", ms),
        )
        TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(id.toLong()) }!!)!!
    }

    /** A controller as PlayerHolder connects it to the service. */
    private fun connect(holder: PlayerHolder = PlayerHolder(app)): MediaController {
        holder.connect()
        awaitMain("the controller") { holder.controller != null }
        return holder.controller!!
    }

    /** The app started from the launcher; its PlayerHolder connects to the service. */
    private fun appController(): MediaController {
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup()
        return connect(component.playbackPreferencesProvider.get())
    }

    private fun ids(p: Player) = (0 until p.mediaItemCount).map { p.getMediaItemAt(it).mediaId }

    @Test
    fun aLibraryTrackPlaysThroughTheServiceWithItsNotificationButtons() {
        val service = startService()
        val items = tracks(4000, 4000)
        val c = appController()
        c.setMediaItems(items)
        c.prepare()
        c.play()
        runMainUntil { c.isPlaying && service.get().engine.deckPositionFrames(0) > 0 }
        assertEquals("1", c.currentMediaItem?.mediaId)
        val view = component.playbackPreferencesProvider.get().nowPlayingFlow.value
        assertEquals("T1", view.title)
        // The track in focus, and the one after it, are analysed for mixing through the engine (the service's focus job).
        runMainUntil { runBlocking { component.analysisRepositoryProvider.get().analysedTrackIds() }.containsAll(listOf("h1", "h2")) }
        // The media notification carries previous, play/pause and next.
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        runMainUntil { shadowOf(nm).allNotifications.any { (it.actions?.size ?: 0) == 3 } }
        val actions = shadowOf(nm).allNotifications.first { (it.actions?.size ?: 0) == 3 }.actions.map { it.title.toString() }
        assertEquals(listOf("Previous", "Pause", "Next"), actions)
        // A media button acts on the session's player.
        service.withIntent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))).startCommand(0, 1)
        runMainUntil { c.currentMediaItemIndex == 1 }
        service.withIntent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))).startCommand(0, 2)
        runMainUntil { !c.isPlaying }
        assertTrue(!service.get().engine.deckIsPlaying(0))
    }

    @Test
    fun aPodcastEpisodeStillLoadingSilencesTheTrackPlayedBefore() {
        val service = startService()
        val items = tracks(4000)
        // The episode's server takes the request and never answers, so the episode stays loading.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val episode = MediaItem.Builder().setMediaId("podcast:p:e1").setUri("http://127.0.0.1:${server.localPort}/e1.mp3").build()
            val c = appController()
            c.setMediaItems(items + episode)
            c.prepare()
            c.play()
            runMainUntil { c.isPlaying && service.get().engine.deckPositionFrames(0) > 0 }
            c.seekToNextMediaItem()
            runMainUntil { c.currentMediaItemIndex == 1 }
            assertTrue(!service.get().engine.deckIsPlaying(0))
        }
    }

    @Test
    fun theQueueComesBackAfterTheServiceRestarts() {
        val first = startService()
        val items = tracks(3000, 3000, 3000)
        val p = connect()
        p.setMediaItems(items)
        p.seekTo(2, 1200L)
        p.prepare()
        runMainUntil { p.playbackState == Player.STATE_READY }
        first.destroy()
        running -= first
        val second = startService()
        val restored = connect()
        runMainUntil { restored.mediaItemCount == 3 }
        assertEquals(listOf("1", "2", "3"), ids(restored))
        assertEquals(2, restored.currentMediaItemIndex)
        assertTrue(kotlin.math.abs(restored.currentPosition - 1200L) < 300L)
        // With the task gone and nothing playing, the service stops itself.
        second.get().onTaskRemoved(null)
        assertTrue(shadowOf(second.get()).isStoppedBySelf)
    }
}
