package com.garmetix.app

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.garmetix.playback.DylaPlaybackService
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import androidx.media3.common.Player
import com.yausername.youtubedl_android.YoutubeDL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import unnamed.KnownYouTubeApi
import unnamed.MainViewModel
import unnamed.Saved
import unnamed.TestMediaStore
import unnamed.ShadowDupDescriptor
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts
import youtube.YouTubeApiServer

/** The YouTube screen from the home menu's Music entry, on the stand-in YouTube and the playback service. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp", shadows = [ShadowDupDescriptor::class]) // a tall phone: the home menu shows all its entries
class YouTubePageTest {
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private var service: ServiceController<DylaPlaybackService>? = null

    @After
    fun stop() {
        service?.destroy()
    }

    @Test
    fun aSearchPlaysASongNowAndTheRadioQueuesSongsLikeItAndAMisspeltSearchFindsNothing() {
        YouTubeApiServer(listOf(
            YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200, ByteArray(30_000)),
            YouTubeApiServer.Video("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 200, 98, ByteArray(30_000)),
            YouTubeApiServer.Video("cccccccccc3", "Morning Jazz", "Brass Band", 240, 5, ByteArray(30_000)),
        ), loopbackTls()).use { server ->
            val (activity, model) = start(server)

            // A misspelt search, sent with the keyboard's search key, finds nothing and says so.
            activity.search("lofy")
            activity.await("Nothing found for \"lofy\".")
            activity.await("No results for \"lofy\"")

            activity.search("lofi")
            activity.tap("Rain Study")
            activity.tap("Play now")
            activity.await("Playing \"Rain Study\"")
            // The app's controller plays it through the service: the stream is resolved on the stand-in and opened in the engine.
            awaitMain("the song loading", { model.playbackPreferences.controller?.let { listOf(it.currentMediaItem?.mediaId, it.playbackState, it.playerError) } }) {
                model.playbackPreferences.controller?.let { it.currentMediaItem?.mediaId == "yt:bbbbbbbbbb2" && it.playbackState != Player.STATE_IDLE } == true
            }
            val player = model.playbackPreferences.controller!!
            assertTrue(player.playWhenReady)
            assertNull(player.playerError)
            // Once the stream plays, the session reports it ready, not buffering.
            awaitMain("the stream playing", { listOf(player.playbackState, player.isPlaying) }) { player.playbackState == Player.STATE_READY && player.isPlaying }
            // Radio is on: songs like it follow, its channel's first.
            awaitMain("songs like it", { (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId } }) {
                (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId } == listOf("yt:bbbbbbbbbb2", "yt:aaaaaaaaaa1", "yt:cccccccccc3")
            }
        }
    }

    @Test
    fun theYouTubeSongPlayingSavesToYourMusicAsAnMp3WhenItHasNoM4aStream() {
        val audio = ByteArray(20_000) { (it % 251).toByte() }
        YouTubeApiServer(listOf(YouTubeApiServer.Video("dddddddddd4", "Harbor Lights", "Tide Pool", 150, 40, audio, itag = 251)), loopbackTls()).use { server ->
            YoutubeDL.siteUrl = server.siteUrl
            Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
            TestMediaStore.entries.clear()
            val (activity, model) = start(server)
            activity.search("harbor")
            activity.tap("Harbor Lights")
            activity.tap("Play now")
            activity.tap("\u2039 Menu")
            activity.tap("Now Playing")
            activity.tap("Save song to your music")
            activity.await("Saved to your music")
            // The direct m4a fetch finds none, so yt-dlp's MP3 goes into Music/Dyla Imports and the library.
            val file = TestMediaStore.entries.single().file
            assertEquals("media/Music/Dyla Imports/Harbor Lights - Tide Pool.mp3", file.relativeTo(app.filesDir).path)
            assertTrue(file.readBytes().toString(Charsets.ISO_8859_1).contains(audio.toString(Charsets.ISO_8859_1)))
            val saved = model.youTubeRadio.downloadStates().value["dddddddddd4"] as Saved
            assertEquals("Harbor Lights", runBlocking { model.historyRepository.trackStore.findById(saved.trackId) }?.title)
        }
    }

    @Test
    fun playNextQueuesASongAfterTheOnePlayingAndASongAddedToANewPlaylistPlaysFromIt() {
        YouTubeApiServer(listOf(
            YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200, ByteArray(30_000)),
            YouTubeApiServer.Video("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 200, 98, ByteArray(30_000)),
        ), loopbackTls()).use { server ->
            val (activity, model) = start(server)
            activity.tap("Radio: On")
            activity.await("Radio: Off")
            activity.search("lofi")
            activity.tap("Rain Study")
            activity.tap("Play now")
            activity.tap("Night Drive")
            activity.tap("Play next")
            activity.await("\"Night Drive\" plays next")
            fun queue() = model.queue().map { it.mediaId }
            awaitMain("the song next", ::queue) { queue() == listOf("yt:bbbbbbbbbb2", "yt:aaaaaaaaaa1") }

            activity.tap("Night Drive")
            activity.tap("Add to playlist")
            activity.tap("New playlist\u2026")
            activity.await("Playlist name")
            activity.search("Drive time")
            activity.await("Saved \"Drive time\"")
            activity.tap("Play")
            activity.await("Playing \"Drive time\"")
            awaitMain("the playlist playing", ::queue) { queue() == listOf("yt:aaaaaaaaaa1") }
        }
    }

    /** Starts the app on the playback service and opens the YouTube screen from the home menu's Music entry. */
    private fun start(server: YouTubeApiServer): Pair<MainActivity, MainViewModel> {
        KnownYouTubeApi.apiBaseUrl = server.apiBaseUrl
        service = Robolectric.buildService(DylaPlaybackService::class.java).create().also {
            val binder = it.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DylaPlaybackService::class.java), binder)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        val model = activity.viewModelDelegate.value as MainViewModel
        model.saveName("Ada")
        activity.tap("Music")
        activity.tap("YouTube")
        activity.await("Radio: On")
        return activity to model
    }

    /** The test's loopback certificate, which YouTube's stream addresses (HTTPS only, as the app takes them) answer with; the app's clients trust it. */
    private fun loopbackTls(): SSLContext {
        val store = KeyStore.getInstance("PKCS12")
        File("src/test/resources/loopback-tls.p12").inputStream().use { store.load(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", File("src/test/resources/loopback-tls.p12").absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
            .also { HttpsURLConnection.setDefaultSSLSocketFactory(it.socketFactory) }
    }

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    private fun MainActivity.tap(text: String) {
        await(text)
        // A row's texts sit inside the clickable row.
        generateSequence(semanticsNodes(window.decorView).last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }) { it.parent }
            .first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Types [query] into the search field and presses the keyboard's search key. */
    private fun MainActivity.search(query: String) {
        val field = semanticsNodes(window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
        awaitMain("the typed query") { semanticsNodes(window.decorView).any { n -> n.config.getOrNull(SemanticsProperties.EditableText)?.text == query } }
        semanticsNodes(window.decorView).first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
    }
}
