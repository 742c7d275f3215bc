package com.garmetix.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.garmetix.playback.DylaPlaybackService
import java.io.File
import kotlinx.coroutines.flow.first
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import unnamed.BackupStatus
import unnamed.DatabaseComponent
import unnamed.DriveServer
import unnamed.MainViewModel
import unnamed.SettingsRepository
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.writeTestWav
import unnamed.bindPlaybackService

/** The library screens the home menu opens, on tracks of the app's own database. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp") // a tall phone: the home menu shows all its entries
class LibraryScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    @get:Rule val tmp = TemporaryFolder()
    private var service: ServiceController<DylaPlaybackService>? = null

    // Sessions are registered by id for the whole JVM: the service ends with the test.
    @After
    fun stop() {
        service?.destroy()
    }

    /** The app on its home menu with two 20 s library songs; with [playback], the playback service its controller plays through. */
    private fun start(playback: Boolean = false): MainActivity {
        if (playback) service = bindPlaybackService(app)
        val sql = (app.generatedComponent() as DatabaseComponent).databaseProvider.get().openHelper.writableDatabase
        for ((id, title, artist) in listOf(Triple(1, "Zebra", "Abba"), Triple(2, "Mango", "Queen"))) {
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, ?, '', 20000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", writeTestWav(File(tmp.root, "$title.wav"), 20000).path, title, artist),
            )
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        activity.model.saveName("Ada")
        if (playback) {
            activity.model.playbackPreferences.connect()
            awaitMain("the controller") { activity.model.playbackPreferences.controller != null }
        }
        activity.await("Songs")
        return activity
    }

    private val MainActivity.model get() = viewModelDelegate.value as MainViewModel

    private fun MainActivity.await(text: String, gone: Boolean = false) = awaitMain(text, { texts() }) { (text in texts()) != gone }

    private fun MainActivity.tap(text: String) {
        await(text)
        semanticsNodes(window.decorView).last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun MainActivity.type(text: String) = semanticsNodes(window.decorView)
        .first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    @Test
    fun songsAndArtistsListTheLibraryAndBackReturnsToTheMenu() {
        val activity = start()
        activity.tap("Songs")
        activity.await("Mango")
        assertTrue("Zebra" in activity.texts())
        activity.onBackPressedDispatcher.onBackPressed()
        activity.tap("Artists")
        activity.tap("Abba")
        activity.await("Zebra")
        assertTrue("Mango" !in activity.texts())
    }

    @Test
    fun aPlaylistIsCreatedRenamedAndDeletedAndABlankNameIsRefused() {
        val activity = start()
        activity.tap("Playlists")
        activity.tap("New playlist…")
        activity.tap("Save")
        activity.await(MainViewModel.PLAYLIST_NAME_NEEDED)
        activity.type("Road trip")
        activity.tap("Save")
        activity.tap("Road trip")
        activity.tap("Rename playlist")
        activity.await("Save")
        activity.type("Holiday")
        activity.tap("Save")
        activity.await("Holiday")
        activity.tap("Delete playlist")
        activity.await("New playlist…")
        activity.await("Holiday", gone = true)
    }

    @Test
    fun favouritesMarkedOnTheSongPlayingListOnTheFavoritesPageAndABackupBringsThemBack() {
        val activity = start(playback = true)
        val model = activity.model
        val player = model.playbackPreferences.controller!!
        val drive = DriveServer("tok", "me@example.com")
        System.setProperty("dyla.drive.url", drive.baseUrl)
        System.setProperty("dyla.auth.token", "tok")
        try {
            // Now Playing's favourite, with the library playing (Mango, Zebra): Zebra (track 1) and Mango (2) marked, then Zebra unmarked.
            assertTrue(model.play(runBlocking { model.library.search("").first() }))
            activity.tap("Now Playing")
            for ((index, button, ids) in listOf(Triple(1, "Favourite: Off", setOf(1L)), Triple(0, "Favourite: Off", setOf(1L, 2L)), Triple(1, "Favourite: On", setOf(2L)))) {
                player.seekToDefaultPosition(index)
                awaitMain("entry $index playing") { model.playbackPreferences.nowPlayingFlow.value.trackId == 2L - index }
                activity.tap(button)
                awaitMain("favourites $ids") { runBlocking { model.settingsRepository.favoriteIdsFlow.first() } == ids }
            }
            activity.tap("Menu")
            activity.tap("Favorites")
            activity.await("Mango")
            assertTrue("Zebra" !in activity.texts())

            // Backed up to Drive; the favourites lost (as on a fresh install), the restore brings Mango back.
            val backup = (app.generatedComponent() as DatabaseComponent).sourceAggregatorProvider.get()
            runBlocking {
                backup.connect()
                assertTrue(backup.runBackup(interactive = true))
                model.settingsRepository.dataStore.edit { it.remove(SettingsRepository.favoriteIdsKey) }
            }
            activity.await("Mango", gone = true)
            assertTrue(runBlocking { backup.restore() })
            assertTrue((backup.stateFlow.value.status as BackupStatus.Success).message.endsWith("1 of 1 favourite"))
            activity.await("Mango")
        } finally {
            drive.close()
            System.clearProperty("dyla.auth.token")
        }
    }

    @Test
    fun songsAddedToANewAndAnExistingPlaylistPlayFromThePlaylistsPage() {
        val activity = start(playback = true)
        // A song's menu: "Add to playlist", a new playlist that starts with it, back at the songs.
        activity.tap("Songs")
        activity.tap("Mango")
        activity.tap("Add to playlist")
        activity.await("Add to Playlist")
        activity.tap("New playlist…")
        activity.await("Save")
        activity.type("Road trip")
        activity.tap("Save")
        activity.await("Added to \"Road trip\"")
        // The next song into that existing playlist.
        activity.tap("Zebra")
        activity.tap("Add to playlist")
        activity.await("Add to Playlist")
        assertTrue(activity.texts().toString(), "Added to \"Road trip\"" !in activity.texts())
        activity.tap("Road trip")
        activity.await("Add to Playlist", gone = true)
        activity.onBackPressedDispatcher.onBackPressed()
        activity.tap("Playlists")
        activity.tap("Road trip")
        activity.await("Zebra")
        activity.tap("Play")
        val player = activity.model.playbackPreferences.controller!!
        awaitMain("the playlist playing", { activity.texts() }) {
            player.isPlaying && "Rename playlist" !in activity.texts() && "Mango" in activity.texts()
        }
        assertEquals(listOf("Mango", "Zebra"), (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaMetadata.title.toString() })
    }

    @Test
    fun aDoubleTapOnAPlaylistAddsTheSongOnceAndReturnsToTheSongs() {
        val activity = start()
        runBlocking { activity.model.createPlaylist("Road trip") }
        activity.tap("Songs")
        activity.tap("Mango")
        activity.tap("Add to playlist")
        activity.await("Road trip")
        // The second tap lands before the first one's add has gone through.
        val row = semanticsNodes(activity.window.decorView).last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Road trip" } }
        repeat(2) { row.config[SemanticsActions.OnClick].action!!.invoke() }
        activity.await("Added to \"Road trip\"")
        activity.await("Zebra")
    }
}
