package com.garmetix.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaSession
import androidx.test.core.app.ApplicationProvider
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import unnamed.DatabaseComponent
import unnamed.MainViewModel
import unnamed.PlaylistPlayer
import unnamed.TrackConversions
import unnamed.playlistPlayer
import unnamed.runMainUntil
import unnamed.writeTestWav

/** The home menu's "Now Playing" screen, on the app's own queue player behind a media session. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp") // a tall phone: the home menu shows all its entries
class NowPlayingScreenTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private val engine = NativeAudioEngine()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var session: MediaSession? = null

    @After
    fun close() {
        session?.release()
        scope.cancel()
        engine.close()
    }

    /** Starts the app on the home menu with two 3 s library tracks queued and playing; the first has stored LRC lyrics. */
    private fun start(): Pair<MainActivity, PlaylistPlayer> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        val model = activity.viewModelDelegate.value as MainViewModel
        model.saveName("Ada")
        val db = (app.componentManager.generatedComponent() as DatabaseComponent).databaseProvider.get()
        val sql = db.openHelper.writableDatabase
        for (id in 1..2) {
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, 'Band', '', 3000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", writeTestWav(File(tmp.root, "t$id.wav"), 3000).path, "Song $id"),
            )
        }
        sql.execSQL(
            "INSERT INTO lyrics (content_hash, plain_text, synced_lrc, offset_ms, provider, fetched_at, quality) VALUES (?, NULL, ?, 0, 'LRCLIB', 0, 'synced')",
            arrayOf<Any>("h1", "[00:00.00]first line\n[00:01.20]second line"),
        )
        val player = playlistPlayer(app, db, engine, scope)
        runMainUntil { !player.restoring }
        session = MediaSession.Builder(app, player).build().also { model.playbackPreferences.connect(it.token) }
        runMainUntil { model.playbackPreferences.controller != null }
        val items = (1L..2L).map { TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(it) }!!)!! }
        player.setMediaItems(items)
        player.prepare()
        player.play()
        await("the home menu", { activity.texts() }) { "Now Playing" in activity.texts() }
        activity.click("Now Playing")
        return activity to player
    }

    @Test
    fun nowPlayingShowsTheTrackPositionAndLyricLineAndATapOnTheQueuePlaysThatEntry() {
        val (activity, player) = start()
        await("the playing track", { activity.texts() }) { listOf("Song 1", "Band", "first line", "Song 2").all { it in activity.texts() } }
        assertTrue(activity.texts().any { it.endsWith(" / 0:03") })
        // As the track plays, the position moves and the line sung at 1.2 s takes over.
        await("the second line", { activity.texts() }) { "second line" in activity.texts() && "0:01 / 0:03" in activity.texts() }
        // A tap on the queue's second entry plays it; it has no stored lyrics, which the screen says.
        activity.click("Song 2")
        await("the second entry", { player.currentMediaItemIndex to activity.texts() }) {
            player.currentMediaItemIndex == 1 && "No lyrics yet" in activity.texts() && "second line" !in activity.texts()
        }
        assertTrue(player.isActivelyPlaying())
    }

    /** Runs the main looper, its clock moving about a frame at a time, until [done] holds. */
    private fun await(what: String, seen: () -> Any?, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; seen: ${seen()}" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
            level.flatMap { it.children }.takeIf { it.isNotEmpty() }
        }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun MainActivity.texts() = nodes(window.decorView).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun MainActivity.click(text: String) = nodes(window.decorView)
        .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .config[SemanticsActions.OnClick].action!!.invoke()
}
