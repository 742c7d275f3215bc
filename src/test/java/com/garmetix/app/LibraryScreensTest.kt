package com.garmetix.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.DatabaseComponent
import unnamed.MainViewModel
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts

/** The library screens the home menu opens, on tracks of the app's own database. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp") // a tall phone: the home menu shows all its entries
class LibraryScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()

    private fun start(): MainActivity {
        val sql = (app.generatedComponent() as DatabaseComponent).databaseProvider.get().openHelper.writableDatabase
        for ((id, title, artist) in listOf(Triple(1, "Zebra", "Abba"), Triple(2, "Mango", "Queen"))) {
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, ?, '', 20000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", "/music/$title.wav", title, artist),
            )
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        activity.await("Songs")
        return activity
    }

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
}
